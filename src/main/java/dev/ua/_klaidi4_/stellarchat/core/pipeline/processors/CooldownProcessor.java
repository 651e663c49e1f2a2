/*
 * Enforces a per-channel minimum interval in seconds between a user's messages, using timestamps
 * stored on the user and keyed by channel id. It depends on the channel, channel id and user
 * already being set on the context. The send time is recorded only when a message is allowed, so a
 * rejected attempt does not restart the wait.
 */
package dev.ua._klaidi4_.stellarchat.core.pipeline.processors;

import dev.ua._klaidi4_.stellarchat.api.pipeline.ChatProcessor;
import dev.ua._klaidi4_.stellarchat.api.pipeline.MessageContext;
import dev.ua._klaidi4_.stellarchat.config.ConfigManager;
import dev.ua._klaidi4_.stellarchat.config.files.ChannelsConfig;
import dev.ua._klaidi4_.stellarchat.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

public class CooldownProcessor implements ChatProcessor {

    private final ConfigManager configManager;

    public CooldownProcessor(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public boolean process(MessageContext context) {
        ChannelsConfig.ChannelSettings channel = (ChannelsConfig.ChannelSettings) context.getChannel();
        long cooldown = channel.getCooldown();
        // A cooldown of zero or less disables the check.
        if (cooldown <= 0) return true;

        if (context.hasPermission("stellarchat.bypass.cooldown")) return true;

        long now = System.currentTimeMillis();
        long lastTime = ((ChatUser) context.getUser()).getChannelCooldowns().getOrDefault(context.getChannelId(), 0L);
        // Elapsed whole seconds, rounded down. A channel never used reads as 0 and so passes. With
        // cooldown 3 and the last send 2500 ms ago, timePassed is 2 and the player is told 1
        // second remains.
        long timePassed = (now - lastTime) / 1000;

        if (timePassed < cooldown) {
            long remaining = cooldown - timePassed;
            String waitMsg = configManager.getMessagesConfig().cooldown.replace("{time}", String.valueOf(remaining));
            Colorize.getBridge().player(context.getSenderPlayer()).sendMessage(Colorize.parse(waitMsg));
            return false;
        }

        ((ChatUser) context.getUser()).getChannelCooldowns().put(context.getChannelId(), now);
        return true;
    }
}
