/*
 * Toggles whether a player ignores one online player. The target is looked up by name, self and
 * targets with the ignore bypass permission are refused, and the target's UUID is added to or
 * removed from the user's ignored set before the user is saved. Tab completion offers online names
 * for the first argument.
 */
package dev.ua._klaidi4_.stellarchat.command.impl;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.command.framework.AbstractSubCommand;
import dev.ua._klaidi4_.stellarchat.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class IgnoreCommand extends AbstractSubCommand {

    public IgnoreCommand(StellarChat plugin) {
        super(plugin, "ignore", "stellarchat.command.ignore", "", "");
    }

    @Override
    public String getUsage() {
        return plugin.getConfigManager().getMessagesConfig().ignoreCommandUsage;
    }

    @Override
    public String getDescription() {
        return plugin.getConfigManager().getMessagesConfig().ignoreCommandDescription;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            Colorize.send(sender, plugin.getConfigManager().getMessagesConfig().onlyPlayers);
            return;
        }

        Player player = (Player) sender;

        if (args.length < 1) {
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().commandUsage.replace("{usage}", getUsage()));
            return;
        }

        // The lookup only finds online players, so someone who has logged off cannot be ignored or
        // unignored by name here.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().playerNotFound);
            return;
        }

        if (player.getUniqueId().equals(target.getUniqueId())) {
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().cannotIgnoreSelf);
            return;
        }

        // The bypass permission is checked on the target, not the sender. Because this check runs
        // before the toggle, it also blocks removing a player who gained the permission after
        // being ignored.
        if (target.hasPermission("stellarchat.bypass.ignore")) {
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().cannotIgnorePlayer);
            return;
        }

        ChatUser user = plugin.getUserManager().getUser(player);
        UUID targetId = target.getUniqueId();

        // Stored by UUID, so the entry stays valid if the target renames; the set returned by
        // getIgnoredPlayers is edited directly, and the save below writes it.
        if (user.getIgnoredPlayers().contains(targetId)) {
            user.getIgnoredPlayers().remove(targetId);
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().noLongerIgnoring.replace("{player}", target.getName()));
        } else {
            user.getIgnoredPlayers().add(targetId);
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().nowIgnoring.replace("{player}", target.getName()));
        }

        // Saved after each change.
        plugin.getUserManager().saveUser(user);
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // Case-insensitive prefix match, e.g. "st" offers Steve and steph; from the second
            // argument on nothing is suggested.
            String lastWord = args[0].toLowerCase();
            return Bukkit.getOnlinePlayers().stream()
                    .map(OfflinePlayer::getName)
                    .filter(name -> name.toLowerCase().startsWith(lastWord))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
