package dev.ua._klaidi4_.stellarchat.command.framework;

import org.bukkit.command.Command;

/**
 * Strategy interface for command registration.
 * Allows the plugin to switch between Bukkit and Paper API.
 */
public interface CommandRegistrar {
    /**
     * fallbackPrefix is the namespace the command is registered under besides its bare label.
     */
    void register(String fallbackPrefix, Command command);
}
