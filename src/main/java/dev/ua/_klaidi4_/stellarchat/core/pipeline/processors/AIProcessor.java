/*
 * Treats a message starting with "@ai " as a question for the AI manager. Every other non-command
 * message is recorded in a per-player rolling history that is passed as context with later
 * questions. A question cancels the context and returns false, so the message itself is never
 * delivered. The answer arrives asynchronously and goes to the asker, to players within the
 * channel radius, or to everyone, scheduled back onto the sync scheduler. When AI is disabled in
 * config, every message passes through and nothing is recorded.
 */
package dev.ua._klaidi4_.stellarchat.core.pipeline.processors;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.ai.AIContext;
import dev.ua._klaidi4_.stellarchat.ai.StellarAIManager;
import dev.ua._klaidi4_.stellarchat.api.pipeline.ChatProcessor;
import dev.ua._klaidi4_.stellarchat.api.pipeline.MessageContext;
import dev.ua._klaidi4_.stellarchat.config.files.AIConfig;
import dev.ua._klaidi4_.stellarchat.config.files.MessagesConfig;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class AIProcessor implements ChatProcessor {

    private final StellarAIManager aiManager;
    /**
     * History keyed by player UUID. Each list is synchronized because it is appended here and
     * copied when a question is built.
     */
    private final Map<UUID, List<String>> playerChatHistory = new ConcurrentHashMap<>();

    public AIProcessor(StellarAIManager aiManager) {
        this.aiManager = aiManager;
    }

    @Override
    public boolean process(MessageContext context) {
        AIConfig config = StellarChat.getInstance().getConfigManager().getAiConfig();
        if (!config.enabled) return true;

        MessagesConfig msg = StellarChat.getInstance().getConfigManager().getMessagesConfig();
        String originalMessage = context.getRawMessage();
        Player sender = context.getSenderPlayer();

        List<String> history = playerChatHistory.computeIfAbsent(sender.getUniqueId(), k -> Collections.synchronizedList(new ArrayList<>()));

        // The prefix check is case-insensitive, so "@AI hi" matches too. The trailing space is
        // required, so a bare "@ai" falls through to history recording.
        if (originalMessage.toLowerCase().startsWith("@ai ")) {
            context.setCancelled(true);

            if (!sender.hasPermission("stellarchat.ai.use")) {
                Colorize.send(sender, msg.aiNoPermission);
                return false;
            }

            // Drops the four-character prefix and trims, e.g. "@ai  what time" becomes "what
            // time".
            String question = originalMessage.substring(4).trim();
            if (question.isEmpty()) {
                Colorize.send(sender, msg.aiEmptyQuestion);
                return false;
            }

            // Sends a snapshot so messages added while the request is pending don't change its
            // context. The question itself is never added to history.
            List<String> contextMessages = new ArrayList<>(history);
            AIContext aiContext = new AIContext(sender, question, context.getChannel(), contextMessages);

            Colorize.send(sender, msg.aiProcessing);

            aiManager.ask(aiContext).thenAccept(response -> {
                if (response != null && !response.isEmpty()) {
                    String formatted = config.responseFormat.replace("{response}", response) + config.disclaimer;

                    // The response callback can run off the main thread, so messaging and world
                    // lookups are scheduled with runSync.
                    StellarChat.getInstance().getScheduler().runSync(() -> {
                        if (config.broadcastResponses) {
                            // Uses the channel resolved when the question was asked. A radius of 0
                            // or less means all online players. Radius 50 compares squared
                            // distances against 2500 and only looks at players in the sender's
                            // world.
                            int radius = (int) context.getChannel().getRadius();
                            if (radius > 0) {
                                double radiusSq = (double) radius * radius;
                                for (Player p : sender.getWorld().getPlayers()) {
                                    if (p.getLocation().distanceSquared(sender.getLocation()) <= radiusSq) {
                                        Colorize.send(p, formatted);
                                    }
                                }
                            } else {
                                Bukkit.getOnlinePlayers().forEach(online -> Colorize.send(online, formatted));
                            }
                        } else {
                            Colorize.send(sender, formatted);
                        }
                    });
                }
            });
            // The pipeline turns this false into a cancelled context; the answer is sent
            // independently of the pipeline.
            return false;
        }

        // Stores only non-command messages, as "Name: text", and only when the configured history
        // length is positive.
        if (config.optimization.contextMessages > 0 && !originalMessage.startsWith("/")) {
            history.add(sender.getName() + ": " + originalMessage);
            // Keeps the list at the configured length by dropping the oldest entry. With a limit
            // of 5 and 5 stored, the sixth add removes index 0.
            if (history.size() > config.optimization.contextMessages) {
                history.remove(0);
            }
        }

        return true;
    }
}
