/*
 * Settings for custom chat announcements sent when a player completes an advancement: a master
 * switch, three switches for the message kinds, a fallback message list, and two maps of message
 * lists keyed by advancement key or by permission node. The constructor seeds both maps, so each
 * new instance holds two advancement entries and one permission entry. Lombok adds a getter and
 * setter for every field on top of the public field access.
 */
package dev.ua._klaidi4_.stellarchat.config.files;

import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Comment;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Configuration;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Configuration
@Getter
@Setter
public class AdvancementMessagesConfig {

    @Comment({
        "=========================================================================",
        " STELLARCHAT — ADVANCEMENT MESSAGES CONFIGURATION",
        "=========================================================================",
        " Here you can configure custom advancement messages.",
        " IMPORTANT: Spigot API cannot cancel vanilla advancement messages.",
        " You MUST run '/gamerule announceAdvancements false' on your server",
        " in all worlds so vanilla Minecraft stops sending its grey messages.",
        " Then this plugin will handle sending beautiful colored messages!",
        "========================================================================="
    })
    public boolean enabled = true;

    @Comment("Enable or disable default messages for any advancement (if no specific message exists)")
    public boolean defaultMessagesEnabled = true;

    @Comment("Enable or disable messages based on specific permission")
    public boolean permissionMessagesEnabled = true;

    @Comment("Enable or disable messages for specific advancements by their key")
    public boolean specificAdvancementMessagesEnabled = true;

    /**
     * Supports both {player} and {advancement}, though the default entry uses only {player}.
     */
    @Comment({
        "Default messages if the player gets an advancement that isn't specified below.",
        "Placeholders: {player}, {advancement}"
    })
    public List<String> defaultMessages = List.of(
        "<gold>[<yellow>!</yellow>]</gold> <white>{player} just completed an advancement!</white>"
    );

    /**
     * LinkedHashMap keeps insertion order, so entries stay in the order they were added, starting
     * with the ones seeded by the constructor.
     */
    @Comment({
        "Messages for specific advancements by their key.",
        "You can find keys using F3+H in-game or on the Minecraft Wiki.",
        "Example: minecraft:story/mine_stone"
    })
    public Map<String, List<String>> specificAdvancementMessages = new LinkedHashMap<>();

    @Comment({
        "Permission-based messages.",
        "Players with the specified permission will get this message instead of the default one",
        "(unless a specific advancement message above is triggered, which takes priority)."
    })
    public Map<String, List<String>> permissionMessages = new LinkedHashMap<>();

    /**
     * Advancement keys use the namespace:path form and permission keys are full permission node
     * strings. Each seeded list holds one message and is built with List.of, so it cannot be
     * changed in place.
     */
    public AdvancementMessagesConfig() {
        specificAdvancementMessages.put("minecraft:story/mine_stone", List.of("<gray>[<white>!</white>]</gray> <white>{player} entered the <gray>Stone Age</gray>!</white>"));
        specificAdvancementMessages.put("minecraft:nether/get_wither_skull", List.of("<dark_gray>[<red>!</red>]</dark_gray> <red>{player} obtained a Wither Skull!</red>"));
        permissionMessages.put("stellarchat.advancement.vip", List.of("<gold>[VIP]</gold> <yellow>{player} completed an advancement!</yellow>"));
    }
}
