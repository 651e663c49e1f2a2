/*
 * One hoverable, clickable piece of text with its click action.
 */
package dev.ua._klaidi4_.stellarchat.api.model;

import java.util.List;

public interface InteractiveFormat {
    boolean isEnabled();
    String getText();
    List<String> getHoverText();
    String getClickType();
    String getClickValue();
}
