/*
 * Cancellable Bukkit event carrying a player's message and the word that was filtered out of it.
 */
package dev.ua._klaidi4_.stellarchat.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class FilterEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final String originalMessage;
    /**
     * The single matched word, kept apart from the full original text.
     */
    private final String filteredWord;
    private boolean cancelled;

    public FilterEvent(Player player, String originalMessage, String filteredWord) {
        // Marks the event asynchronous; Bukkit rejects firing an asynchronous event from the main
        // server thread, so it must be called from another thread.
        super(true);
        this.player = player;
        this.originalMessage = originalMessage;
        this.filteredWord = filteredWord;
    }

    public Player getPlayer() { return player; }
    public String getOriginalMessage() { return originalMessage; }
    public String getFilteredWord() { return filteredWord; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
