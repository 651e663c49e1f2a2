/*
 * Writes tagged debug lines to a log file opened at startup and, depending on the category and the
 * main config's debug flag, to the server console. init must run first, because until it does
 * debug does nothing. After shutdown, lines go only to the console.
 */
package dev.ua._klaidi4_.stellarchat.utils;

import dev.ua._klaidi4_.stellarchat.StellarChat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import lombok.experimental.UtilityClass;

import org.bukkit.command.ConsoleCommandSender;

@UtilityClass
public class Debug {
    private static StellarChat plugin;
    private static PrintWriter writer;

    public static void init(StellarChat plugin) {
        Debug.plugin = plugin;
        // The file is named by start time in the logs folder under the data folder and opened for
        // append with auto-flush; if opening fails, writer stays null and only the console gets
        // lines.
        File logFile = new File(plugin.getDataFolder(), "logs/debug_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss")) + ".log");
        try {
            writer = new PrintWriter(new FileWriter(logFile, true), true);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to create debug log file.");
            e.printStackTrace();
        }
    }

    public static void shutdown() {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }

    public static void debug(DebugCategory category, String message) {
        if (plugin == null) return;

        String log = "[" + category.name() + "] " + message;
        if (writer != null) writer.println(log);

        // ERROR, WARNING and INFO always reach the console, in red, yellow and white; other
        // categories appear there only when debug is on, and in gray.
        if (plugin.getConfigManager().getMainConfig().debug || category == DebugCategory.ERROR || category == DebugCategory.WARNING || category == DebugCategory.INFO) {
            ConsoleCommandSender console = plugin.getServer().getConsoleSender();
            String prefix = "§7[StellarChat] ";
            if (category == DebugCategory.ERROR) console.sendMessage(prefix + "§c" + log);
            else if (category == DebugCategory.WARNING) console.sendMessage(prefix + "§e" + log);
            else if (category == DebugCategory.INFO) console.sendMessage(prefix + "§f" + log);
            else console.sendMessage(prefix + "§7" + log);
        }
    }
}
