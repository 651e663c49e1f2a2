/*
 * Holds the mutable state for one message as it passes through the chat pipeline. The sender, user
 * and raw text are fixed at construction. Processors fill in the channel and id, rewrite the
 * string message, and set the component, the final layout and the cancelled flag as they go.
 */
package dev.ua._klaidi4_.stellarchat.core.pipeline;

import dev.ua._klaidi4_.stellarchat.api.model.ChatChannel;
import dev.ua._klaidi4_.stellarchat.api.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.api.pipeline.MessageContext;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;
import org.bukkit.entity.Player;

public class MessageContextImpl implements MessageContext {

    private final UUID senderId;
    private final ChatUser user;
    private final Player senderPlayer;

    /**
     * Permission results keyed by node and filled lazily by hasPermission. Entries live as long as
     * this context, so a permission change during the pipeline is not seen.
     */
    private final Map<String, Boolean> permissionCache = new HashMap<>(16);

    @Setter
    private ChatChannel channel;
    
    @Setter
    private String channelId;

    private final String rawMessage;
    @Setter
    private String stringMessage;
    
    @Getter
    @Setter
    private Component componentMessage;

    @Getter
    @Setter
    private Component finalLayoutComponent;

    @Setter
    private boolean cancelled = false;

    @Getter
    private String forcedChannelId;

    public MessageContextImpl(Player senderPlayer, ChatUser user, String rawMessage, String forcedChannelId) {
        this.senderId = senderPlayer.getUniqueId();
        this.senderPlayer = senderPlayer;
        this.user = user;
        this.rawMessage = rawMessage;
        // The working message starts equal to the raw text. Channel resolution may later replace
        // it with the text after a channel symbol, while rawMessage keeps what the player typed.
        this.stringMessage = rawMessage;
        this.forcedChannelId = forcedChannelId;
    }

    @Override
    public UUID getSenderId() {
        return senderId;
    }

    @Override
    public Player getSenderPlayer() {
        return senderPlayer;
    }

    @Override
    public ChatUser getUser() {
        return user;
    }

    @Override
    public ChatChannel getChannel() {
        return channel;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public String getRawMessage() {
        return rawMessage;
    }

    @Override
    public String getStringMessage() {
        return stringMessage;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Asks the player only on the first lookup of a node and returns the stored Boolean for
        // every later lookup of the same node.
        return permissionCache.computeIfAbsent(permission, senderPlayer::hasPermission);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
