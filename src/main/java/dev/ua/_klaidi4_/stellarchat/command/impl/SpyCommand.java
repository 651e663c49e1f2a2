/*
 * Toggles a player's spy flag on their ChatUser record and tells them the new state. Console
 * senders get the players-only message. A player with no loaded user record gets the
 * player-not-found message, and nothing is changed.
 */
package dev.ua._klaidi4_.stellarchat.command.impl;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.command.framework.AbstractSubCommand;
import dev.ua._klaidi4_.stellarchat.config.files.MessagesConfig;
import dev.ua._klaidi4_.stellarchat.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SpyCommand extends AbstractSubCommand {

    public SpyCommand(StellarChat plugin) {
        super(plugin, "spy", "stellarchat.command.spy", "", "");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        MessagesConfig messages = plugin.getConfigManager().getMessagesConfig();

        if (!(sender instanceof Player)) {
            Colorize.send(sender, messages.onlyPlayers);
            return;
        }
        Player player = (Player) sender;

        ChatUser user = plugin.getUserManager().getUser(player.getUniqueId());
        if (user == null) {
            Colorize.send(sender, messages.playerNotFound);
            return;
        }

        // The flag is flipped first and read back afterwards, so the message matches the stored
        // state: a player with spy off has it turned on and gets the enabled message.
        user.setSpyEnabled(!user.isSpyEnabled());

        if (user.isSpyEnabled()) {
            Colorize.send(player, messages.spyEnabledMessage);
        } else {
            Colorize.send(player, messages.spyDisabledMessage);
        }
    }

    @Override
    public String getDescription() {
        return plugin.getConfigManager().getMessagesConfig().spyCommandDescription;
    }

    @Override
    public String getUsage() {
        return plugin.getConfigManager().getMessagesConfig().spyCommandUsage;
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) { return Collections.emptyList(); }
}
