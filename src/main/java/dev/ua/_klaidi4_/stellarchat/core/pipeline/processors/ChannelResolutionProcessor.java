/*
 * Chooses the channel for a message in three steps. First it tries the forced channel id on the
 * context, then a channel whose symbol prefixes the message, then the user's active channel with
 * further fallbacks. The chosen settings and id are written back to the context for later stages
 * such as cooldown and delivery. A matched symbol is stripped from the working message.
 */
package dev.ua._klaidi4_.stellarchat.core.pipeline.processors;

import dev.ua._klaidi4_.stellarchat.api.pipeline.ChatProcessor;
import dev.ua._klaidi4_.stellarchat.api.pipeline.MessageContext;
import dev.ua._klaidi4_.stellarchat.config.ConfigManager;
import dev.ua._klaidi4_.stellarchat.config.files.ChannelsConfig;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ChannelResolutionProcessor implements ChatProcessor {

    private final ConfigManager configManager;

    public ChannelResolutionProcessor(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public boolean process(MessageContext context) {
        ChannelsConfig channelsConfig = this.configManager.getChannelsConfig();
        String channelId = context.getForcedChannelId();
        ChannelsConfig.ChannelSettings channel = null;
        String rawMessage = context.getStringMessage();

        // A forced id that is missing from config leaves channel null, so resolution continues
        // with symbol matching.
        if (channelId != null) {
            channel = channelsConfig.getChannels().get(channelId);
        }

        if (channel == null) {
            // Higher priority comes first, so when one symbol is a prefix of another, the
            // higher-priority channel wins. Ties follow the map's iteration order.
            List<Map.Entry<String, ChannelsConfig.ChannelSettings>> sortedChannels = channelsConfig.getChannels().entrySet().stream()
                    .sorted((e1, e2) -> Integer.compare(e2.getValue().getPriority(), e1.getValue().getPriority()))
                    .collect(Collectors.toList());

            for (Map.Entry<String, ChannelsConfig.ChannelSettings> entry : sortedChannels) {
                String symbol = entry.getValue().getSymbol();
                // A message that is only the symbol doesn't switch channel. With symbol "!", a
                // lone "!" stays in the fallback channel, while "! hi" goes to the symbol channel
                // as "hi".
                if (symbol != null && !symbol.isEmpty() && rawMessage.startsWith(symbol) && rawMessage.length() > symbol.length()) {
                    channelId = entry.getKey();
                    channel = entry.getValue();
                    context.setStringMessage(rawMessage.substring(symbol.length()).trim());
                    break;
                }
            }
        }

        if (channel == null) {
            // Without a user record, the fallback id is "local".
            channelId = context.getUser() != null ? context.getUser().getActiveChannel() : "local";
            channel = channelsConfig.getChannels().get(channelId);
            if (channel == null) {
                // Last resort is the first configured channel in map iteration order. With no
                // channels configured at all, the false return cancels the pipeline.
                channelId = channelsConfig.getChannels().keySet().stream().findFirst().orElse("local");
                channel = channelsConfig.getChannels().get(channelId);
                if (channel == null) return false;
            }
        }

        context.setChannel(channel);
        context.setChannelId(channelId);
        return true;
    }
}
