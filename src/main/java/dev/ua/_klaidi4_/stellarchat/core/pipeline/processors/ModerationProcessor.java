/*
 * Runs link, spam, caps and word-filter checks in that order, each gated by a global toggle, a
 * channel flag and a bypass permission. Links and spam can only block. Caps and the filter may
 * also rewrite the text, and the resulting text is written back to the context. A blocked word
 * fires FilterEvent, and a cancelled event lets the text through without the filter's changes.
 */
package dev.ua._klaidi4_.stellarchat.core.pipeline.processors;

import dev.ua._klaidi4_.stellarchat.api.events.FilterEvent;
import dev.ua._klaidi4_.stellarchat.api.pipeline.ChatProcessor;
import dev.ua._klaidi4_.stellarchat.api.pipeline.MessageContext;
import dev.ua._klaidi4_.stellarchat.config.ConfigManager;
import dev.ua._klaidi4_.stellarchat.config.files.ChannelsConfig;
import dev.ua._klaidi4_.stellarchat.config.files.ModerationConfig;
import dev.ua._klaidi4_.stellarchat.systems.moderation.AntiCapsSystem;
import dev.ua._klaidi4_.stellarchat.systems.moderation.AntiSpamSystem;
import dev.ua._klaidi4_.stellarchat.systems.moderation.FilterSystem;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ModerationProcessor implements ChatProcessor {

    /**
     * Leading and trailing .* let matches() accept a link anywhere in the message.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(".*(https?://|www\\.)[-a-zA-Z0-9@:%._+~#=]{1,256}\\.[a-zA-Z0-9()]{1,6}\\b([-a-zA-Z0-9()@:%_+.~#?&/=]*).*");

    private final ConfigManager configManager;

    public ModerationProcessor(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public boolean process(MessageContext context) {
        ModerationConfig modConfig = configManager.getModerationConfig();
        ChannelsConfig.ChannelSettings channel = (ChannelsConfig.ChannelSettings) context.getChannel();
        Player sender = context.getSenderPlayer();
        String message = context.getStringMessage();

        if (modConfig.antiLinksEnabled && !channel.allowsLinks() && !context.hasPermission("stellarchat.bypass.links")) {
            // Cheap pre-check so the regex only runs on text containing a dot. Both read the
            // lower-cased text, so a link in capitals is caught too.
            String lower = message.toLowerCase(Locale.ROOT);
            if (lower.contains(".") && (lower.contains("://") || lower.contains("www.") || lower.indexOf('.') > 0)) {
                if (URL_PATTERN.matcher(lower).matches()) {
                    Colorize.getBridge().player(sender).sendMessage(Colorize.parse(configManager.getMessagesConfig().linkWarning));
                    return false;
                }
            }
        }

        if (modConfig.antiSpamEnabled && channel.isAntiSpam() && !context.hasPermission("stellarchat.bypass.spam")) {
            // A false result from the spam check blocks the message.
            if (!AntiSpamSystem.check(context.getUser(), message, modConfig)) {
                Colorize.getBridge().player(sender).sendMessage(Colorize.parse(configManager.getMessagesConfig().spamWarning));
                return false;
            }
        }

        if (modConfig.antiCapsEnabled && channel.isAntiCaps() && !context.hasPermission("stellarchat.bypass.caps")) {
            // A null result blocks the message; otherwise the possibly rewritten text is what the
            // filter sees.
            message = AntiCapsSystem.process(message, modConfig);
            if (message == null) {
                Colorize.getBridge().player(sender).sendMessage(Colorize.parse(configManager.getMessagesConfig().capsWarning));
                return false;
            }
        }

        if (modConfig.filterEnabled && channel.isFilter() && !context.hasPermission("stellarchat.bypass.filter")) {
            // Holds the text after any caps change, so a cancelled filter event restores that
            // version rather than the raw input.
            String originalMsg = message;
            message = FilterSystem.process(message, modConfig, configManager.getFilterConfig());

            if (message == null) {
                FilterEvent event = new FilterEvent(sender, originalMsg, FilterSystem.getBlockedWord());
                Bukkit.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    Colorize.getBridge().player(sender).sendMessage(Colorize.parse(configManager.getMessagesConfig().swearWarning));
                    return false;
                } else {
                    message = originalMsg;
                }
            }
        }

        // Later reads of the context's string message see the moderated text.
        context.setStringMessage(message);
        return true;
    }
}
