/*
 * Read-only description of a chat channel: its display format, range, which kinds of content it
 * allows, its interactive format entries and its Discord settings.
 */
package dev.ua._klaidi4_.stellarchat.api.model;

import java.util.Map;

public interface ChatChannel {
    String getId();
    String getFormat();
    String getPrefix();
    String getColor();
    boolean isGlobal();
    boolean hasSpy();
    double getRadius();
    boolean allowsMentions();
    boolean allowsItems();
    boolean allowsInventory();
    boolean allowsColors();
    boolean allowsMiniMessage();
    boolean allowsLinks();

    Map<String, ? extends InteractiveFormat> getInteractiveFormats();
    String getDiscordChannel();
    String getDiscordFormat();
}
