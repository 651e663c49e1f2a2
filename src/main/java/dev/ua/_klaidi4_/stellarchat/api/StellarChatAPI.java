/*
 * Declares what addons can call: sending and broadcasting chat, and registering processors, text
 * replacements, channels and commands that plug into the message pipeline.
 */
package dev.ua._klaidi4_.stellarchat.api;

import dev.ua._klaidi4_.stellarchat.api.model.ChatChannel;
import dev.ua._klaidi4_.stellarchat.api.pipeline.ChatProcessor;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.entity.Player;

public interface StellarChatAPI {
    /**
     * Sends a message into the given channel as if the player had typed it.
     */
    void sendMessageAs(Player player, String channelId, String message);

    void broadcast(String message);

    void registerChatProcessor(ChatProcessor processor);

    void registerTag(String tag, Function<Player, String> replacer);

    void registerLiveToken(String token, Function<Player, String> replacer);

    void registerFormatter(Function<String, String> formatter);

    void registerFilter(Function<String, String> filter);

    /**
     * The resolver gets the sender and a mentioned name, and returns replacement text or null.
     */
    void registerMentionResolver(BiFunction<Player, String, String> resolver);

    void registerChannel(ChatChannel channel);

    void registerCommand(String command, Consumer<Player> action);
}
