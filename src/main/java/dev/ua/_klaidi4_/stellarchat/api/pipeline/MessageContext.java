package dev.ua._klaidi4_.stellarchat.api.pipeline;

import dev.ua._klaidi4_.stellarchat.api.model.ChatChannel;
import dev.ua._klaidi4_.stellarchat.api.model.ChatUser;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Mutable context object passed through the chat pipeline.
 * <p>
 * Each {@link ChatProcessor} may read and modify the fields here.
 * </p>
 */
public interface MessageContext {

    /** UUID of the sender. */
    UUID getSenderId();

    /** The Bukkit {@link Player} who sent the message. */
    Player getSenderPlayer();

    /** The {@link ChatUser} object of the sender. */
    ChatUser getUser();

    /**
     * The channel this message is being routed to.
     */
    ChatChannel getChannel();

    /**
     * Override the resolved channel.
     *
     * @param channel the target channel
     */
    void setChannel(ChatChannel channel);

    /**
     * The ID of the channel.
     */
    String getChannelId();

    /**
     * Override the channel ID.
     *
     * @param channelId the target channel ID
     */
    void setChannelId(String channelId);

    /**
     * The raw message as typed by the player (before any processor modified it).
     */
    String getRawMessage();

    /**
     * The processed message string — modify this to change the message text.
     */
    String getStringMessage();

    /**
     * Replace the message text.
     *
     * @param message the new message string
     */
    void setStringMessage(String message);

    /**
     * Whether the message has been cancelled.
     */
    boolean isCancelled();

    /**
     * Cancel or un-cancel the message delivery.
     *
     * @param cancelled whether to cancel delivery
     */
    void setCancelled(boolean cancelled);

    /**
     * Channel ID forced for this message.
     *
     * @return forced channel ID, or {@code null} if none
     */
    String getForcedChannelId();

    /**
     * Check if the sender has a specific permission.
     *
     * @param permission the permission node to check
     * @return {@code true} if the sender has it
     */
    boolean hasPermission(String permission);
}
