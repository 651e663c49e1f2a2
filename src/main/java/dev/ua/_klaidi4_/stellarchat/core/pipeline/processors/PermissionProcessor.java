/*
 * Decides whether the sender may post in the channel at all, checking the channel permission, the
 * allowed worlds and the length limit in that order. Each failure sends its own notice and stops
 * the message. A null channel stops the message with no notice.
 */
package dev.ua._klaidi4_.stellarchat.core.pipeline.processors;

import dev.ua._klaidi4_.stellarchat.api.pipeline.ChatProcessor;
import dev.ua._klaidi4_.stellarchat.api.pipeline.MessageContext;
import dev.ua._klaidi4_.stellarchat.config.ConfigManager;
import dev.ua._klaidi4_.stellarchat.config.files.ChannelsConfig;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

public class PermissionProcessor implements ChatProcessor {

    private final ConfigManager configManager;

    public PermissionProcessor(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public boolean process(MessageContext context) {
        ChannelsConfig.ChannelSettings channel = (ChannelsConfig.ChannelSettings) context.getChannel();

        if (channel == null) return false;

        // A null or empty permission leaves the channel open to everyone.
        if (channel.getPermission() != null && !channel.getPermission().isEmpty()) {
            if (!context.hasPermission(channel.getPermission())) {
                Colorize.getBridge().player(context.getSenderPlayer()).sendMessage(Colorize.parse(configManager.getMessagesConfig().noChannelPermission));
                return false;
            }
        }

        // A null or empty world list allows every world. Otherwise the sender's world name must
        // match an entry exactly.
        if (channel.getWorlds() != null && !channel.getWorlds().isEmpty()) {
            if (!channel.getWorlds().contains(context.getSenderPlayer().getWorld().getName())) {
                Colorize.getBridge().player(context.getSenderPlayer()).sendMessage(Colorize.parse(configManager.getMessagesConfig().wrongWorld));
                return false;
            }
        }

        // A limit of 0 or less disables the check. The limit counts characters of the raw text:
        // with a limit of 100, a 101-character message is refused unless the sender has the length
        // bypass.
        if (channel.getMessageLength() > 0 && context.getStringMessage().length() > channel.getMessageLength()) {
            if (!context.hasPermission("stellarchat.bypass.length")) {
                String errorMsg = configManager.getMessagesConfig().messageTooLong.replace("{max}", String.valueOf(channel.getMessageLength()));
                Colorize.getBridge().player(context.getSenderPlayer()).sendMessage(Colorize.parse(errorMsg));
                return false;
            }
        }

        return true;
    }
}
