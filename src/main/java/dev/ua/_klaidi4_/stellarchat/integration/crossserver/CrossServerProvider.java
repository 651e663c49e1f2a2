package dev.ua._klaidi4_.stellarchat.integration.crossserver;

import org.bukkit.entity.Player;

/**
 * Defines a generic contract for sending and receiving specific chat messages
 * across different servers on a network (e.g. BungeeCord, Redis).
 */
public interface CrossServerProvider {

    /**
     * Initialize the provider (register channels, start listeners, etc).
     */
    void init();

    /**
     * Shutdown the provider (unregister channels, release resources).
     */
    void shutdown();

    /**
     * Broadcasts a fully formatted chat message to all other servers in the network.
     *
     * @param proxySender The Player used to transport the message, if required by the messaging channel (like PluginMessaging).
     * @param channelId The internal identifier of the broadcasted channel.
     * @param senderUuid The UUID of the chat sender, used by receivers to honour ignores.
     * @param serializedComponent The pre-formatted chat message, serialized to a MiniMessage string.
     */
    void broadcastMessage(Player proxySender, String channelId, String senderUuid, String serializedComponent);
}
