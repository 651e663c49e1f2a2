/*
 * Delivers a private message from one online player to another. After the argument and self checks
 * it applies four ignore rules in order, each skipped when the sender has the ignore bypass
 * permission. It then escapes the message text, builds a send line for the sender and a receive
 * line for the target from the messages config, and records each player as the other's last
 * messaged player.
 */
package dev.ua._klaidi4_.stellarchat.command.impl;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.api.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.command.framework.AbstractSubCommand;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.minimessage.MiniMessage;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MsgCommand extends AbstractSubCommand {

    public MsgCommand(StellarChat plugin) {
        super(plugin, "msg", "stellarchat.command.msg", "", "");
    }

    @Override
    public String getUsage() {
        return plugin.getConfigManager().getMessagesConfig().msgCommandUsage;
    }

    @Override
    public String getDescription() {
        return plugin.getConfigManager().getMessagesConfig().msgCommandDescription;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            Colorize.send(sender, plugin.getConfigManager().getMessagesConfig().onlyPlayers);
            return;
        }

        Player player = (Player) sender;

        // At least a target name and one word of message are needed, e.g. [Steve, hi].
        if (args.length < 2) {
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().commandUsage.replace("{usage}", getUsage()));
            return;
        }

        Player target = Bukkit.getPlayer(args[0]);
        if (target == null || !target.isOnline()) {
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().playerNotFound);
            return;
        }

        if (player.getUniqueId().equals(target.getUniqueId())) {
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().cannotMessageSelf);
            return;
        }

        ChatUser senderUser = plugin.getUserManager().getUser(player);
        ChatUser targetUser = plugin.getUserManager().getUser(target);

        // The four checks run in this order, so the first one that matches decides the message
        // shown: the sender ignoring everyone, the sender ignoring the target, the target ignoring
        // everyone, the target ignoring the sender. The bypass permission is always checked on the
        // sender.
        if (senderUser.isIgnoringAll() && !player.hasPermission("stellarchat.bypass.ignore")) {
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().youAreIgnoringAll);
            return;
        }

        if (senderUser.getIgnoredPlayers().contains(target.getUniqueId()) && !player.hasPermission("stellarchat.bypass.ignore")) {
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().youAreIgnoringPlayer);
            return;
        }

        if (targetUser.isIgnoringAll() && !player.hasPermission("stellarchat.bypass.ignore")) {
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().playerIsIgnoringAll);
            return;
        }

        if (targetUser.getIgnoredPlayers().contains(player.getUniqueId()) && !player.hasPermission("stellarchat.bypass.ignore")) {
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().playerIgnoredYou);
            return;
        }

        // Words after the target are joined with spaces and MiniMessage tags are escaped, so text
        // like <red>hi is shown literally instead of changing the formatting.
        String message = MiniMessage.miniMessage().escapeTags(String.join(" ", Arrays.copyOfRange(args, 1, args.length)));

        String sendFormat = plugin.getConfigManager().getMessagesConfig().msgSendFormat
                .replace("{target}", target.getName());
        // Placeholders are resolved against the sender for the send line and against the target
        // for the receive line. {message} is filled only afterwards, so placeholders typed into
        // the message are not expanded.
        sendFormat = plugin.getPlaceholderAPIHook().process(player, sendFormat)
                .replace("{message}", message);

        String receiveFormat = plugin.getConfigManager().getMessagesConfig().msgReceiveFormat
                .replace("{sender}", player.getName());
        receiveFormat = plugin.getPlaceholderAPIHook().process(target, receiveFormat)
                .replace("{message}", message);

        Colorize.send(player, sendFormat);
        Colorize.send(target, receiveFormat);

        // Both sides are updated, so after a delivery each player's last messaged entry points at
        // the other.
        senderUser.setLastMessagedPlayer(target.getUniqueId());
        targetUser.setLastMessagedPlayer(player.getUniqueId());
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            String lastWord = args[0].toLowerCase();
            return Bukkit.getOnlinePlayers().stream()
                    .map(OfflinePlayer::getName)
                    .filter(name -> name.toLowerCase().startsWith(lastWord))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
