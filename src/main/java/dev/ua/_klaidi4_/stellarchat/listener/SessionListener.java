package dev.ua._klaidi4_.stellarchat.listener;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.config.files.SessionMessagesConfig;
import dev.ua._klaidi4_.stellarchat.core.UserManager;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Handles player session events (join and quit).
 * Manages user initialization, cleanup, and session messages.
 * Supports default and permission-based join/quit messages.
 */
public class SessionListener implements Listener {

    private final StellarChat plugin;
    private final UserManager userManager;

    public SessionListener(StellarChat plugin, UserManager userManager) {
        this.plugin = plugin;
        this.userManager = userManager;
    }

    /**
     * Gets a random message from a list.
     *
     * @param messages the list of messages
     * @return a random message or null if the list is empty
     */
    private String getRandomMessage(List<String> messages) {
        if (messages == null || messages.isEmpty()) return null;
        // nextInt(size) returns 0 to size - 1, so each entry is equally likely.
        return messages.get(ThreadLocalRandom.current().nextInt(messages.size()));
    }

    /**
     * Handles session messages (join/quit).
     * Processes messages based on:
     * 1. Permission-based messages (highest priority)
     * 2. Default messages (fallback)
     *
     * @param player the player joining or quitting
     * @param isJoin true for join messages, false for quit messages
     * @param joinEvent the join event, or null for quit messages
     * @param quitEvent the quit event, or null for join messages
     */
    private void handleSessionMessage(Player player, boolean isJoin, PlayerJoinEvent joinEvent, PlayerQuitEvent quitEvent) {
        SessionMessagesConfig config = plugin.getConfigManager().getSessionMessagesConfig();
        // When the config is missing or disabled, standard join and quit messages are left
        // untouched.
        if (config == null || !config.isEnabled()) return;

        // Disable standard session messages
        if (config.isDisableStandardMessages()) {
            if (isJoin && joinEvent != null) {
                // Clearing happens before any custom message is chosen. The standard message is
                // therefore suppressed even when neither tier produces one.
                joinEvent.setJoinMessage(null);
            } else if (!isJoin && quitEvent != null) {
                quitEvent.setQuitMessage(null);
            }
        }

        String messageFormat = null;

        // 1. Permission messages (highest priority)
        boolean permEnabled = isJoin ? config.isPermissionJoinMessagesEnabled()
                : config.isPermissionQuitMessagesEnabled();

        if (permEnabled) {
            Map<String, List<String>> perms = isJoin ? config.getPermissionJoinMessages()
                    : config.getPermissionQuitMessages();

            // The first permission the player holds wins, in the map's iteration order. An empty
            // list for that entry leaves messageFormat null, so the defaults below still apply.
            for (Map.Entry<String, List<String>> entry : perms.entrySet()) {
                if (player.hasPermission(entry.getKey())) {
                    messageFormat = getRandomMessage(entry.getValue());
                    break;
                }
            }
        }

        // 2. Default messages
        boolean defaultEnabled = isJoin ? config.isDefaultJoinMessagesEnabled()
                : config.isDefaultQuitMessagesEnabled();

        if (defaultEnabled && (messageFormat == null || messageFormat.isEmpty())) {
            List<String> defaults = isJoin ? config.getDefaultJoinMessages()
                    : config.getDefaultQuitMessages();
            messageFormat = getRandomMessage(defaults);
        }

        // Send message if configured
        if (messageFormat != null && !messageFormat.isEmpty()) {
            // {player} is the only placeholder replaced here. It is substituted before
            // PlaceholderAPI and Colorize run.
            messageFormat = messageFormat.replace("{player}", player.getName());

            if (plugin.getPlaceholderAPIHook() != null && plugin.getPlaceholderAPIHook().isEnabled()) {
                messageFormat = plugin.getPlaceholderAPIHook().process(player, messageFormat);
            }

            Component finalMsg = Colorize.parse(messageFormat);

            Colorize.getBridge().all().sendMessage(finalMsg);
        }
    }

    /**
     * Handles player join events.
     * Adds the player to the UserManager and sends join message if configured.
     *
     * @param event the player join event
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        // Runs at LOWEST, so the user is registered before other join handlers run.
        userManager.addUser(event.getPlayer());
        handleSessionMessage(event.getPlayer(), true, event, null);
    }

    /**
     * Handles player quit events.
     * Removes the player from UserManager and sends quit message if configured.
     *
     * @param event the player quit event
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        // Runs at MONITOR, after every other quit handler. The user is removed before the quit
        // message is built.
        userManager.removeUser(event.getPlayer());
        handleSessionMessage(event.getPlayer(), false, null, event);
    }

    /**
     * Handles player kick events.
     * Removes the player from UserManager.
     *
     * @param event the player kick event
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onKick(PlayerKickEvent event) {
        // A kick is also followed by a quit event, so removeUser can run twice for one player and
        // must tolerate a player already removed. A cancelled kick keeps the user.
        userManager.removeUser(event.getPlayer());
    }
}
