/*
 * Holds the chat formatting switches and the MiniMessage tag whitelist as public fields with
 * defaults. A newly built instance therefore already describes the shipped settings before any
 * file values are mapped onto it.
 */
package dev.ua._klaidi4_.stellarchat.config.files;

import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Comment;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Configuration;

import java.util.List;

@Configuration
public class FormattingConfig {
    /**
     * These four switches are independent, one per color syntax, so any mix of them can be set,
     * including all of them off.
     */
    public boolean legacyEnabled = true;
    public boolean hexEnabled = true;
    public boolean customHexEnabled = true;
    public boolean miniMessageEnabled = true;

    /**
     * The default list comes from List.of, which is immutable and rejects null elements, so code
     * that adds tags at runtime has to copy it first.
     */
    @Comment({
            "List of allowed MiniMessage tags for players with the 'stellarchat.format.minimessage' permission.",
            "",
            "Safe defaults:",
            "  color, decorations, gradient, rainbow, reset, keybind",
            "",
            "--- DANGER ZONE (Enable at your own risk!) ---",
            "  hover        - Hoverable text (Risk of staff prefix spoofing)",
            "  click        - Clickable links/commands (CRITICALLY DANGEROUS!)",
            "  insertion    - Shift-click text insertion (Risk of scamming / forced command execution)",
            "  font         - Custom fonts (Risk of breaking chat layout)",
            "  translatable - Client system strings (Risk of spoofing server messages)"
    })
    public List<String> allowedMiniMessageTags = List.of("color", "decorations", "gradient", "rainbow", "reset", "keybind");
}
