package dev.ua._klaidi4_.stellarchat.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired for each custom tag found in a message. The result is the built tag as MiniMessage text and
 * may be changed; cancelling keeps the keyword as plain text.
 */
public class TagResolveEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final String tag;
    private String result;
    private boolean cancelled;

    public TagResolveEvent(Player player, String tag, String result) {
        // Fired inside the chat pipeline, which runs off the main thread.
        super(true);
        this.player = player;
        this.tag = tag;
        this.result = result;
    }

    public Player getPlayer() { return player; }
    public String getTag() { return tag; }
    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
