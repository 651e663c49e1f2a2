/*
 * Configures join and quit broadcasts: a master switch, an option to hide the standard messages,
 * separate switches for the default and permission-based lists, and the lists themselves. Lombok
 * @Getter and @Setter add accessors for every field on top of public access. The permission maps
 * start empty and the constructor fills them with admin and vip entries, so every new instance
 * carries them.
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
public @Getter @Setter class SessionMessagesConfig {

    @Comment({
            "=========================================================================",
            " STELLARCHAT — JOIN & QUIT MESSAGES CONFIGURATION",
            "=========================================================================",
            " Here you can configure custom join and quit messages for players.",
            " Messages are chosen randomly from the list. If you only want one message,",
            " just put one message in the list.",
            " Supports MiniMessage tags (e.g., <red>, <bold>) and PlaceholderAPI.",
            " Use {player} for the player's name.",
            "========================================================================="
    })
    public boolean enabled = true;

    @Comment("If true, completely disables the standard Minecraft join/quit messages.")
    public boolean disableStandardMessages = true;

    @Comment("Enable or disable default join messages (for players without specific permissions)")
    public boolean defaultJoinMessagesEnabled = true;

    @Comment("Enable or disable default quit messages (for players without specific permissions)")
    public boolean defaultQuitMessagesEnabled = true;

    @Comment("Enable or disable permission-based join messages")
    public boolean permissionJoinMessagesEnabled = true;

    @Comment("Enable or disable permission-based quit messages")
    public boolean permissionQuitMessagesEnabled = true;

    /**
     * Each entry is one whole candidate message, and {player} is a plain token in the text, not a
     * MiniMessage tag.
     */
    @Comment({
            "Default join messages. If the player does not have any specific permission,",
            "one of these will be chosen randomly."
    })
    public List<String> defaultJoinMessages = List.of(
            "<gray>[<green>+</green>]</gray> <white>{player} joined the server.</white>",
            "<gray>[<green>+</green>]</gray> <white>{player} hopped into the server.</white>"
    );

    @Comment({
            "Default quit messages. If the player does not have any specific permission,",
            "one of these will be chosen randomly."
    })
    public List<String> defaultQuitMessages = List.of(
            "<gray>[<red>-</red>]</gray> <white>{player} left the server.</white>",
            "<gray>[<red>-</red>]</gray> <white>{player} disconnected.</white>"
    );

    /**
     * A LinkedHashMap keeps insertion order, which gives the top-to-bottom check order a meaning.
     * Each value is a list, so one permission can have several random candidates.
     */
    @Comment({
            "Permission-based join messages.",
            "Players with the specified permission will get one of these messages randomly.",
            "The plugin checks these in order, from top to bottom."
    })
    public Map<String, List<String>> permissionJoinMessages = new LinkedHashMap<>();

    /**
     * This map is a LinkedHashMap too, so it iterates in insertion order, with admin before vip in
     * the defaults.
     */
    @Comment({
            "Permission-based quit messages.",
            "Players with the specified permission will get one of these messages randomly."
    })
    public Map<String, List<String>> permissionQuitMessages = new LinkedHashMap<>();

    /**
     * The entries are put one at a time because Map.of has no set order and would lose the
     * sequence. Admin goes in first, so a player with both permissions matches admin when the
     * entries are checked in order. Each value list is immutable through List.of.
     */
    public SessionMessagesConfig() {
        permissionJoinMessages.put("stellarchat.join.admin", List.of(
                "<red>[ADMIN]</red> <white>{player} joined the game!</white>"
        ));
        permissionJoinMessages.put("stellarchat.join.vip", List.of(
                "<gold>[VIP]</gold> <yellow>{player} joined the game!</yellow>"
        ));

        permissionQuitMessages.put("stellarchat.quit.admin", List.of(
                "<red>[ADMIN]</red> <white>{player} left the game!</white>"
        ));
        permissionQuitMessages.put("stellarchat.quit.vip", List.of(
                "<gold>[VIP]</gold> <yellow>{player} left the game!</yellow>"
        ));
    }
}
