// Stand-in for the Paper/Spigot API, which no reachable registry serves: only the members StellarChat
// and adventure-platform-bukkit call. The stand-in server in package standin implements it.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.Listener;

public interface EventExecutor {
    void execute(Listener listener, Event event) throws EventException;
}
