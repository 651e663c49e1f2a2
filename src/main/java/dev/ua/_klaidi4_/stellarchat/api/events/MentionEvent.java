package dev.ua._klaidi4_.stellarchat.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired for each player a mention reaches. Cancelling it suppresses the sound and particle for that
 * target; the mention is still formatted.
 */
public class MentionEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player sender;
    private final Player target;
    private boolean cancelled;

    public MentionEvent(Player sender, Player target) {
        // Fired inside the chat pipeline, which runs off the main thread.
        super(true);
        this.sender = sender;
        this.target = target;
    }

    public Player getSender() { return sender; }
    public Player getTarget() { return target; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
