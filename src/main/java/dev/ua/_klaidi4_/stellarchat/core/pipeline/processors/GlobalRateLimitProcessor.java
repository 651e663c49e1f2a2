/*
 * Caps how many messages the server accepts within each window of about one second, and refuses
 * extra ones with an overload notice. Because process is synchronized, the window reset, the check
 * and the increment happen as one step across threads.
 */
package dev.ua._klaidi4_.stellarchat.core.pipeline.processors;

import dev.ua._klaidi4_.stellarchat.api.pipeline.ChatProcessor;
import dev.ua._klaidi4_.stellarchat.api.pipeline.MessageContext;
import dev.ua._klaidi4_.stellarchat.config.ConfigManager;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.concurrent.atomic.AtomicInteger;

public class GlobalRateLimitProcessor implements ChatProcessor {

    private final ConfigManager configManager;
    private final AtomicInteger messageCount = new AtomicInteger(0);
    private long resetTime = System.currentTimeMillis();

    public GlobalRateLimitProcessor(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public synchronized boolean process(MessageContext context) {
        int maxPerSecond = configManager.getMainConfig().performance.globalChatRateLimit;
        long now = System.currentTimeMillis();

        // A new window opens at the first message after the old one ends. With a limit of 5, a
        // sixth message in the same window is refused. The limit is read on every call, and a
        // limit of 0 refuses every message.
        if (now > resetTime) {
            messageCount.set(0);
            resetTime = now + 1000L;
        }

        if (messageCount.get() >= maxPerSecond) {
            Colorize.getBridge().player(context.getSenderPlayer()).sendMessage(Colorize.parse(configManager.getMessagesConfig().chatOverloaded));
            return false;
        }

        messageCount.incrementAndGet();
        return true;
    }
}
