/*
 * Handles the reply command: a player sends a private message to whoever is stored as their last
 * messaged player. execute checks, in this order, that the sender is a player, that text was
 * given, that a last partner is recorded and online, and that neither side ignores the other. It
 * stops with a configured message at the first check that fails. It then formats the same escaped
 * text twice, once from the sender's side and once from the target's, and sends both. Finally it
 * records each player as the other's last partner, so the next reply goes back the other way.
 */
package dev.ua._klaidi4_.stellarchat.command.impl;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.api.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.command.framework.AbstractSubCommand;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.minimessage.MiniMessage;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReplyCommand extends AbstractSubCommand {

    public ReplyCommand(StellarChat plugin) {
        // Registers under the name "reply" with the alias "r", guarded by the
        // stellarchat.command.reply permission.
        super(plugin, "reply", "stellarchat.command.reply", "", "", List.of("r"));
    }

    @Override
    public String getUsage() {
        return plugin.getConfigManager().getMessagesConfig().replyCommandUsage;
    }

    @Override
    public String getDescription() {
        return plugin.getConfigManager().getMessagesConfig().replyCommandDescription;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            Colorize.send(sender, plugin.getConfigManager().getMessagesConfig().onlyPlayers);
            return;
        }

        Player player = (Player) sender;

        // With no arguments there is no text to send, so the usage line is shown, with {usage}
        // replaced by this command's own usage string.
        if (args.length < 1) {
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().commandUsage.replace("{usage}", getUsage()));
            return;
        }

        ChatUser senderUser = plugin.getUserManager().getUser(player);
        UUID lastPlayerId = senderUser.getLastMessagedPlayer();

        if (lastPlayerId == null) {
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().noOneToReplyTo);
            return;
        }

        Player target = Bukkit.getPlayer(lastPlayerId);
        // Looking a player up by UUID finds only online players, so a partner who has logged off
        // gives null and the player-not-found message.
        if (target == null || !target.isOnline()) {
            Colorize.send(player, plugin.getConfigManager().getMessagesConfig().playerNotFound);
            return;
        }

        ChatUser targetUser = plugin.getUserManager().getUser(target);

        // Each of the four ignore checks is skipped for a sender with stellarchat.bypass.ignore.
        // The sender's own ignore settings are tested before the target's, so when several apply,
        // the sender's own setting is the one reported.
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

        // For example, arguments ["see", "you"] give "see you". MiniMessage tags are escaped, as
        // in msg, so typed text cannot add formatting.
        String message = MiniMessage.miniMessage().escapeTags(String.join(" ", args));

        String sendFormat = plugin.getConfigManager().getMessagesConfig().msgSendFormat
                .replace("{target}", target.getName());
        // Placeholders are resolved before {message} is substituted, so the hook sees only the
        // format and never the player's typed text.
        sendFormat = plugin.getPlaceholderAPIHook().process(player, sendFormat)
                .replace("{message}", message);

        String receiveFormat = plugin.getConfigManager().getMessagesConfig().msgReceiveFormat
                .replace("{sender}", player.getName());
        // The receive format is resolved against the target, so its placeholders describe the
        // receiver rather than the sender.
        receiveFormat = plugin.getPlaceholderAPIHook().process(target, receiveFormat)
                .replace("{message}", message);

        Colorize.send(player, sendFormat);
        Colorize.send(target, receiveFormat);

        // Both sides are updated, so the target can now use reply to answer this player even if
        // they had last messaged someone else.
        senderUser.setLastMessagedPlayer(target.getUniqueId());
        targetUser.setLastMessagedPlayer(player.getUniqueId());
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
