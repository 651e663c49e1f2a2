/*
 * Bukkit event for a player moving from one chat channel to another; listeners can cancel the move
 * or change its destination through setToChannel, while the origin stays fixed.
 */
package dev.ua._klaidi4_.stellarchat.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ChannelSwitchEvent extends Event implements Cancellable {
    /**
     * Bukkit finds handlers through the static getHandlerList, so both it and getHandlers return
     * this one shared list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final String fromChannel;
    /**
     * Not final, so listeners can redirect the switch.
     */
    private String toChannel;
    private boolean cancelled;

    public ChannelSwitchEvent(Player player, String fromChannel, String toChannel) {
        this.player = player;
        this.fromChannel = fromChannel;
        this.toChannel = toChannel;
    }

    public Player getPlayer() { return player; }
    public String getFromChannel() { return fromChannel; }
    public String getToChannel() { return toChannel; }
    public void setToChannel(String toChannel) { this.toChannel = toChannel; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
