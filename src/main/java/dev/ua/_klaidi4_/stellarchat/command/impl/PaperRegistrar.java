/*
 * Registers commands directly into the server's CommandMap, which it reaches by reflectively
 * calling getCommandMap on the server's runtime class. If that lookup fails, the map stays null,
 * the failure is logged and printed, and every later register call does nothing.
 */
package dev.ua._klaidi4_.stellarchat.command.impl;

import dev.ua._klaidi4_.stellarchat.command.framework.CommandRegistrar;
import dev.ua._klaidi4_.stellarchat.utils.Debug;
import dev.ua._klaidi4_.stellarchat.utils.DebugCategory;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;

public class PaperRegistrar implements CommandRegistrar {
    private CommandMap commandMap;

    public PaperRegistrar() {
        try {
            Method getCommandMapMethod = Bukkit.getServer().getClass().getMethod("getCommandMap");
            commandMap = (CommandMap) getCommandMapMethod.invoke(Bukkit.getServer());
        } catch (Exception e) {
            Debug.debug(DebugCategory.COMMAND, "Failed to get CommandMap for dynamic command registration (PaperRegistrar)!");
            e.printStackTrace();
        }
    }

    @Override
    public void register(String fallbackPrefix, Command command) {
        if (commandMap != null) {
            // The fallback prefix is also registered as a namespace, e.g. prefix:name.
            commandMap.register(fallbackPrefix, command);
        }
    }
}
