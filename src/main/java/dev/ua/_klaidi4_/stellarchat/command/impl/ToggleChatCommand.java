/*
 * Flips the global chat mute flag held by the ChatEngine and announces the new state to every
 * online player and to the console. execute makes no check on the sender's type, so it runs the
 * same for the console as for a player.
 */
package dev.ua._klaidi4_.stellarchat.command.impl;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.command.framework.AbstractSubCommand;
import dev.ua._klaidi4_.stellarchat.core.ChatEngine;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ToggleChatCommand extends AbstractSubCommand {

    public ToggleChatCommand(StellarChat plugin) {
        super(plugin, "togglechat", "stellarchat.command.togglechat", "", "");
    }

    @Override
    public String getUsage() {
        return plugin.getConfigManager().getMessagesConfig().togglechatCommandUsage;
    }

    @Override
    public String getDescription() {
        return plugin.getConfigManager().getMessagesConfig().togglechatCommandDescription;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        ChatEngine engine = plugin.getChatEngine();
        boolean isCurrentlyMuted = engine.isChatMuted();
        
        engine.setChatMuted(!isCurrentlyMuted);
        
        // The message is chosen from the state read before the flip: if chat was unmuted, it is
        // now muted and chatMuted is sent.
        String msg = !isCurrentlyMuted 
                ? plugin.getConfigManager().getMessagesConfig().chatMuted 
                : plugin.getConfigManager().getMessagesConfig().chatUnmuted;
                
        for (Player p : Bukkit.getOnlinePlayers()) {
            Colorize.send(p, msg);
        }
        // The console is not among the online players, so it is sent its own copy.
        Colorize.send(Bukkit.getConsoleSender(), msg);
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
