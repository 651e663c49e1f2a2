package dev.ua._klaidi4_.stellarchat.listener;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.config.files.AdvancementMessagesConfig;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;

/**
 * Listener for advancement completion events.
 * Handles custom messages for specific advancements, permission-based messages, and default messages.
 */
public class AdvancementListener implements Listener {

    private final StellarChat plugin;

    public AdvancementListener(StellarChat plugin) {
        this.plugin = plugin;
    }

    /**
     * Gets a random message from a list.
     *
     * @param messages the list of messages
     * @return a random message or null if the list is empty
     */
    private String getRandomMessage(List<String> messages) {
        if (messages == null || messages.isEmpty()) return null;
        // nextInt(size) returns 0 to size - 1, so a list of 3 picks index 0, 1 or 2.
        return messages.get(ThreadLocalRandom.current().nextInt(messages.size()));
    }

    /**
     * Handles advancement completion events.
     * Processes advancement messages based on:
     * 1. Specific advancement messages (highest priority)
     * 2. Permission-based messages
     * 3. Default advancement messages
     *
     * @param event the advancement completion event
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAdvancementDone(PlayerAdvancementDoneEvent event) {
        AdvancementMessagesConfig config = plugin.getConfigManager().getAdvancementMessagesConfig();
        // A missing or disabled config turns off all three message tiers at once.
        if (config == null || !config.isEnabled()) return;

        // Vanilla advancement ID (e.g. "minecraft:story/mine_stone")
        String advancementKey = event.getAdvancement().getKey().toString();
        // Recipe unlocks also fire this event. Skipping them keeps every recipe unlock from
        // broadcasting a message.
        if (advancementKey.startsWith("minecraft:recipes/")) return;

        Player player = event.getPlayer();
        String messageFormat = null;

        // 1. Specific advancement messages (highest priority)
        if (config.isSpecificAdvancementMessagesEnabled()) {
            List<String> specific = config.getSpecificAdvancementMessages().get(advancementKey);
            if (specific != null && !specific.isEmpty()) {
                messageFormat = getRandomMessage(specific);
            }
        }

        // 2. Permission messages
        if (config.isPermissionMessagesEnabled() && (messageFormat == null || messageFormat.isEmpty())) {
            // The first permission the player holds wins, in the map's own iteration order. The
            // loop stops there even when that entry's list is empty, in which case messageFormat
            // stays null and the default tier is tried.
            for (Map.Entry<String, List<String>> entry : config.getPermissionMessages().entrySet()) {
                if (player.hasPermission(entry.getKey())) {
                    messageFormat = getRandomMessage(entry.getValue());
                    break;
                }
            }
        }

        // 3. Default messages
        if (config.isDefaultMessagesEnabled() && (messageFormat == null || messageFormat.isEmpty())) {
            messageFormat = getRandomMessage(config.getDefaultMessages());
        }

        // Send message if configured
        if (messageFormat != null && !messageFormat.isEmpty()) {
            // Placeholders are filled before PlaceholderAPI and Colorize run. The inserted player
            // name and advancement key are therefore also seen by both of those steps.
            messageFormat = messageFormat.replace("{player}", player.getName());
            messageFormat = messageFormat.replace("{advancement}", advancementKey);

            // With no hook, or a disabled one, any placeholders the text contains remain as
            // literal text.
            if (plugin.getPlaceholderAPIHook() != null && plugin.getPlaceholderAPIHook().isEnabled()) {
                messageFormat = plugin.getPlaceholderAPIHook().process(player, messageFormat);
            }

            Component finalMsg = Colorize.parse(messageFormat);
            // Sent to everyone through the bridge, not only to the player who earned it.
            Colorize.getBridge().all().sendMessage(finalMsg);
        }
    }
}
