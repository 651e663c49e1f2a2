/*
 * Sends a configured broadcast line to every online player and then the console. The arguments are
 * joined with single spaces into {message}, and placeholders are resolved separately for each
 * recipient, with null standing for the console.
 */
package dev.ua._klaidi4_.stellarchat.command.impl;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.command.framework.AbstractSubCommand;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BroadcastCommand extends AbstractSubCommand {

    public BroadcastCommand(StellarChat plugin) {
        // Registered as broadcast with the alias bc; usage and description are read from the
        // messages config on every call, so a reload changes them without re-creating the command.
        super(plugin, "broadcast", "stellarchat.command.broadcast", "", "", List.of("bc"));
    }

    @Override
    public String getUsage() {
        return plugin.getConfigManager().getMessagesConfig().broadcastCommandUsage;
    }

    @Override
    public String getDescription() {
        return plugin.getConfigManager().getMessagesConfig().broadcastCommandDescription;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (args.length < 1) {
            Colorize.send(sender, plugin.getConfigManager().getMessagesConfig().commandUsage.replace("{usage}", getUsage()));
            return;
        }

        String message = String.join(" ", args);
        // The text is inserted before placeholder processing, so placeholders typed into the
        // message are expanded too.
        String formattedMessage = plugin.getConfigManager().getMessagesConfig().broadcastFormat.replace("{message}", message);

        for (Player p : Bukkit.getOnlinePlayers()) {
            Colorize.send(p, plugin.getPlaceholderAPIHook().process(p, formattedMessage));
        }
        Colorize.send(Bukkit.getConsoleSender(), plugin.getPlaceholderAPIHook().process(null, formattedMessage));
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
