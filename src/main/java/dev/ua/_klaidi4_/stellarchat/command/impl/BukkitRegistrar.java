package dev.ua._klaidi4_.stellarchat.command.impl;

import dev.ua._klaidi4_.stellarchat.command.framework.CommandRegistrar;
import dev.ua._klaidi4_.stellarchat.utils.Debug;
import dev.ua._klaidi4_.stellarchat.utils.DebugCategory;

import java.lang.reflect.Field;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;

/**
 * Registers commands at runtime into the server's CommandMap, read reflectively from the server's
 * commandMap field, where CraftBukkit keeps it; Spigot's Server has no public getter for it.
 */
public class BukkitRegistrar implements CommandRegistrar {
    private CommandMap commandMap;

    public BukkitRegistrar() {
        try {
            Field field = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            field.setAccessible(true);
            commandMap = (CommandMap) field.get(Bukkit.getServer());
        } catch (Exception e) {
            Debug.debug(DebugCategory.COMMAND, "Failed to get CommandMap for dynamic command registration (BukkitRegistrar)!");
            e.printStackTrace();
        }
    }

    @Override
    public void register(String fallbackPrefix, Command command) {
        if (commandMap != null) {
            commandMap.register(fallbackPrefix, command);
        }
    }
}
