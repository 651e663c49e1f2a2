/*
 * Carries one AI request's player, question, channel and recent chat lines to the manager and the
 * providers.
 */
package dev.ua._klaidi4_.stellarchat.ai;

import dev.ua._klaidi4_.stellarchat.api.model.ChatChannel;

import java.util.List;

import org.bukkit.entity.Player;

public class AIContext {
    private final Player player;
    /**
     * Not final because StellarAIManager appends knowledge-base text before calling providers and
     * restores the original afterwards.
     */
    private String question;
    private final ChatChannel channel;
    private final List<String> recentMessages;

    public AIContext(Player player, String question, ChatChannel channel, List<String> recentMessages) {
        this.player = player;
        this.question = question;
        this.channel = channel;
        // The list is stored as passed in, so later changes by the caller show through here.
        this.recentMessages = recentMessages;
    }

    public Player getPlayer() {
        return player;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public ChatChannel getChannel() {
        return channel;
    }

    public List<String> getRecentMessages() {
        return recentMessages;
    }
}
