/*
 * Toggles the player's ignore-all flag through the user manager, reports the new state and saves
 * the user so the choice is kept.
 */
package dev.ua._klaidi4_.stellarchat.command.impl;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.command.framework.AbstractSubCommand;
import dev.ua._klaidi4_.stellarchat.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class IgnoreAllCommand extends AbstractSubCommand {

    public IgnoreAllCommand(StellarChat plugin) {
        super(plugin, "ignoreall", "stellarchat.command.ignoreall", "", "");
    }

    @Override
    public String getUsage() {
        return plugin.getConfigManager().getMessagesConfig().ignoreallCommandUsage;
    }

    @Override
    public String getDescription() {
        return plugin.getConfigManager().getMessagesConfig().ignoreallCommandDescription;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Only players have a stored user to toggle; any other sender gets the players-only
        // message.
        if (!(sender instanceof Player)) {
            Colorize.send(sender, plugin.getConfigManager().getMessagesConfig().onlyPlayers);
            return;
        }

        Player player = (Player) sender;
        // The user record is fetched from the user manager, and the flag change below is made on
        // that same object before it is passed to saveUser.
        ChatUser user = plugin.getUserManager().getUser(player);

        // Each run flips the current value, so running it twice returns to the starting state; the
        // message sent matches the value just set.
        if (user.isIgnoringAll()) {
            user.setIgnoringAll(false);
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().ignoringAllDisabled);
        } else {
            user.setIgnoringAll(true);
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().ignoringAllEnabled);
        }

        // Saved after every toggle so the state persists.
        plugin.getUserManager().saveUser(user);
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
