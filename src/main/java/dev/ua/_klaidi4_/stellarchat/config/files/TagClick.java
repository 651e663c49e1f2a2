/*
 * Pairs a click action type with its value. The defaults are type "NONE" and an empty value, which
 * the no-arg constructor keeps.
 */
package dev.ua._klaidi4_.stellarchat.config.files;

import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Configuration;

@Configuration
public class TagClick {
    public String type = "NONE";
    public String value = "";

    public TagClick() {}
    public TagClick(String type, String value) {
        this.type = type;
        this.value = value;
    }
}
