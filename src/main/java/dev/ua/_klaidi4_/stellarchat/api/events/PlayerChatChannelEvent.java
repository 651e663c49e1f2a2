package dev.ua._klaidi4_.stellarchat.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a channel message is delivered, with the plain text of the whole line. A changed
 * message replaces the delivered line; cancelling stops the delivery.
 */
public class PlayerChatChannelEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player sender;
    private final String channelId;
    private String message;
    private boolean cancelled;

    public PlayerChatChannelEvent(Player sender, String message, String channelId) {
        // Fired inside the chat pipeline, which runs off the main thread.
        super(true);
        this.sender = sender;
        this.message = message;
        this.channelId = channelId;
    }

    public Player getSender() { return sender; }
    public String getChannelId() { return channelId; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
