/*
 * Broadcasts a message on this server the same way as the local broadcast and also forwards it to
 * other servers through the cross-server provider. The provider needs a Player to carry the
 * forwarded message, so console senders borrow an online player. Local delivery resolves
 * placeholders per recipient, while the forwarded copy is the raw formatted text re-serialized as
 * MiniMessage.
 */
package dev.ua._klaidi4_.stellarchat.command.impl;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.command.framework.AbstractSubCommand;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.minimessage.MiniMessage;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CrossBroadcastCommand extends AbstractSubCommand {

    public CrossBroadcastCommand(StellarChat plugin) {
        super(plugin, "crossbroadcast", "stellarchat.command.crossbroadcast", "", "");
    }

    @Override
    public String getUsage() {
        return plugin.getConfigManager().getMessagesConfig().crossBroadcastCommandUsage;
    }

    @Override
    public String getDescription() {
        return plugin.getConfigManager().getMessagesConfig().crossBroadcastCommandDescription;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (args.length == 0) {
            // Usage is checked before the provider, so an empty call shows usage even when
            // cross-server messaging is off.
            Colorize.getBridge().sender(sender).sendMessage(Colorize.parse(plugin.getConfigManager().getMessagesConfig().commandUsage.replace("{usage}", getUsage())));
            return;
        }

        // A null provider means cross-server messaging is off, and nothing is sent locally either.
        if (plugin.getCrossServerProvider() == null) {
            Colorize.getBridge().sender(sender).sendMessage(Colorize.parse(plugin.getConfigManager().getMessagesConfig().crossServerDisabled));
            return;
        }

        Player proxySender = null;
        if (sender instanceof Player p) {
            proxySender = p;
        } else {
            // From the console with nobody online there is no player to carry the message, so the
            // command stops before any local delivery.
            if (Bukkit.getOnlinePlayers().isEmpty()) {
                Colorize.getBridge().sender(sender).sendMessage(Colorize.parse(plugin.getConfigManager().getMessagesConfig().crossServerNoPlayers));
                return;
            }
            // Any online player works here; the first one the iterator yields is used.
            proxySender = Bukkit.getOnlinePlayers().iterator().next();
        }

        StringBuilder sb = new StringBuilder();
        for (String arg : args) {
            sb.append(arg).append(" ");
        }
        String message = sb.toString().trim();

        String format = plugin.getConfigManager().getMessagesConfig().crossBroadcastFormat;
        String rawFormattedMessage = format.replace("{message}", message);

        for (Player p : Bukkit.getOnlinePlayers()) {
            String pFormatted = plugin.getPlaceholderAPIHook().process(p, rawFormattedMessage);
            Colorize.getBridge().player(p).sendMessage(Colorize.parse(pFormatted));
        }
        String consoleFormatted = plugin.getPlaceholderAPIHook().process(null, rawFormattedMessage);
        Component component = Colorize.parse(consoleFormatted);
        Colorize.getBridge().sender(Bukkit.getConsoleSender()).sendMessage(component);

        // Built from the unprocessed text rather than a per-player copy, so placeholders are not
        // resolved for the forwarded message; parsing and then serializing turns the configured
        // format into MiniMessage text.
        String serialized = MiniMessage.miniMessage().serialize(Colorize.parse(rawFormattedMessage));

        plugin.getCrossServerProvider().broadcastMessage(
                proxySender, "BROADCAST", "00000000-0000-0000-0000-000000000000", serialized
        );
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
