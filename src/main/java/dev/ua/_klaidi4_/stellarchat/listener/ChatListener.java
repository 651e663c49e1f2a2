package dev.ua._klaidi4_.stellarchat.listener;

import dev.ua._klaidi4_.stellarchat.api.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.core.ChatEngine;
import dev.ua._klaidi4_.stellarchat.core.UserManager;

import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Listener for player chat events.
 * Bridges the Bukkit event lifecycle with the StellarChat ChatEngine.
 */
@RequiredArgsConstructor
public class ChatListener implements Listener {

    private final UserManager userManager;
    private final ChatEngine chatEngine;

    /**
     * Clears recipients early at LOWEST priority but does not cancel the event
     * or change its format.
     *
     * @param event the async chat event
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChatLowest(final AsyncPlayerChatEvent event) {
        // Clear recipients so the vanilla broadcast reaches nobody;
        // the event is only cancelled once handled at MONITOR priority
        event.getRecipients().clear();
    }

    /**
     * Listens for chat at MONITOR priority to ensure all other plugins have
     * processed the message before StellarChat takes it over entirely.
     *
     * @param event the async chat event
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onChatMonitor(final AsyncPlayerChatEvent event) {
        // A chat cancelled by another handler is left alone; its recipients were already cleared
        // at LOWEST.
        if (event.isCancelled()) return;

        final Player sender = event.getPlayer();
        final ChatUser user = userManager.getUser(sender);
        // Without a ChatUser the event stays uncancelled and the engine is not invoked.
        if (user == null) return;

        // The message is read at MONITOR, so it includes edits made by lower-priority handlers.
        chatEngine.process(sender, event.getMessage(), null);
        // Cancelled only after process returns, so if process throws, the event stays uncancelled.
        event.setCancelled(true);
    }
}
