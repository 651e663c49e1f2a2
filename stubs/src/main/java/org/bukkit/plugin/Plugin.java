// Stand-in for the Paper/Spigot API, which no reachable registry serves: only the members StellarChat
// and adventure-platform-bukkit call. The stand-in server in package standin implements it.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    String getName();
    boolean isEnabled();
    Server getServer();
    File getDataFolder();
    PluginDescriptionFile getDescription();
    Logger getLogger();
}
