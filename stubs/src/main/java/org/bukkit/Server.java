// Stand-in for the Paper/Spigot API, which no reachable registry serves: only the members StellarChat
// and adventure-platform-bukkit call. The stand-in server in package standin implements it.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(String name);
    Player getPlayer(UUID id);
    OfflinePlayer getOfflinePlayer(UUID id);
    ConsoleCommandSender getConsoleSender();
    boolean isPrimaryThread();
    BukkitScheduler getScheduler();
    String getBukkitVersion();
    Logger getLogger();
    UnsafeValues getUnsafe();
    ServicesManager getServicesManager();
    Messenger getMessenger();
    PluginCommand getPluginCommand(String name);
}
