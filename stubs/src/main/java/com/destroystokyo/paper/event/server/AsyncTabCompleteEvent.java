// Stand-in for the Paper/Spigot API, which no reachable registry serves: only the members StellarChat
// and adventure-platform-bukkit call. The stand-in server in package standin implements it.
package com.destroystokyo.paper.event.server;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Asynchronous event holding a sender's typed buffer and a list of completions that listeners may
 * read, edit in place, or replace through setCompletions, which stores a copy of the given list.
 */
public class AsyncTabCompleteEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final CommandSender sender;
    private final String buffer;
    private final boolean isCommand;
    private List<String> completions = new ArrayList<>();
    private boolean handled;
    private boolean cancelled;

    public AsyncTabCompleteEvent(CommandSender sender, String buffer, boolean isCommand) {
        super(true);
        this.sender = sender;
        this.buffer = buffer;
        this.isCommand = isCommand;
    }

    public CommandSender getSender() { return sender; }
    public String getBuffer() { return buffer; }
    public boolean isCommand() { return isCommand; }
    public List<String> getCompletions() { return completions; }
    public void setCompletions(List<String> completions) { this.completions = new ArrayList<>(completions); }
    public boolean isHandled() { return handled; }
    public void setHandled(boolean handled) { this.handled = handled; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
