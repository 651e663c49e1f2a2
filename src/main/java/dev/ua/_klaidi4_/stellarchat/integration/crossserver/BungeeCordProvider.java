/*
 * Relays formatted chat between servers behind a BungeeCord proxy, using plugin messages on the
 * BungeeCord channel. init() registers the outgoing and incoming channel that broadcastMessage()
 * and onPluginMessageReceived() depend on, and shutdown() undoes both. Outgoing messages are
 * wrapped in a Forward request to every server and carry the origin server name, channel id,
 * sender UUID and a MiniMessage string. The receiving side reads the same four fields in the same
 * order and delivers the component to local players under its own channel settings.
 */
package dev.ua._klaidi4_.stellarchat.integration.crossserver;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.config.files.ChannelsConfig;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.minimessage.MiniMessage;
import dev.ua._klaidi4_.stellarchat.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;
import dev.ua._klaidi4_.stellarchat.utils.Debug;
import dev.ua._klaidi4_.stellarchat.utils.DebugCategory;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class BungeeCordProvider implements CrossServerProvider, PluginMessageListener {

    private final StellarChat plugin;
    private final String serverName;

    private static final String CHANNEL_BUNGEE = "BungeeCord";
    private static final String SUB_CHANNEL = "StellarChat";

    public BungeeCordProvider(StellarChat plugin, String serverName) {
        this.plugin = plugin;
        this.serverName = serverName;
    }

    @Override
    public void init() {
        plugin.getServer().getMessenger().registerOutgoingPluginChannel(plugin, CHANNEL_BUNGEE);
        plugin.getServer().getMessenger().registerIncomingPluginChannel(plugin, CHANNEL_BUNGEE, this);
        Debug.debug(DebugCategory.INFO, "BungeeCord Cross-Server Provider initialized.");
    }

    @Override
    public void shutdown() {
        plugin.getServer().getMessenger().unregisterOutgoingPluginChannel(plugin, CHANNEL_BUNGEE);
        plugin.getServer().getMessenger().unregisterIncomingPluginChannel(plugin, CHANNEL_BUNGEE, this);
    }

    @Override
    public void broadcastMessage(Player proxySender, String channelId, String senderUuid, String serializedComponent) {
        // Plugin messages travel over a player's connection, so with no online carrier player the
        // message is dropped without error.
        if (proxySender == null || !proxySender.isOnline()) return;

        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF("Forward");
        out.writeUTF("ALL");
        out.writeUTF(SUB_CHANNEL);

        ByteArrayDataOutput msgOut = ByteStreams.newDataOutput();
        msgOut.writeUTF(serverName); // Origin Server
        msgOut.writeUTF(channelId);
        msgOut.writeUTF(senderUuid);
        msgOut.writeUTF(serializedComponent);

        byte[] bytes = msgOut.toByteArray();
        // The proxy forwards the payload as a length-prefixed block, so the inner fields are
        // written to their own buffer first to learn their byte count.
        out.writeShort(bytes.length);
        out.write(bytes);

        proxySender.sendPluginMessage(plugin, CHANNEL_BUNGEE, out.toByteArray());
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        if (!channel.equals(CHANNEL_BUNGEE)) return;

        ByteArrayDataInput in = ByteStreams.newDataInput(message);
        String subChannel = in.readUTF();
        if (!subChannel.equals(SUB_CHANNEL)) return;

        // This mirrors the sender's layout: a short length, then that many bytes holding four UTF
        // strings.
        short len = in.readShort();
        byte[] msgBytes = new byte[len];
        in.readFully(msgBytes);

        ByteArrayDataInput msgIn = ByteStreams.newDataInput(msgBytes);
        String originServer = msgIn.readUTF();
        String channelId = msgIn.readUTF();
        String senderUuidStr = msgIn.readUTF();
        String serializedComponent = msgIn.readUTF();

        // Evita processar a própria mensagem
        if (originServer.equals(this.serverName)) return;

        Component deserialized = MiniMessage.miniMessage().deserialize(serializedComponent);

        // The BROADCAST id skips channel lookup, permission, ignore and sound handling, and also
        // reaches the console.
        if (channelId.equals("BROADCAST")) {
            for (Player receiver : Bukkit.getOnlinePlayers()) {
                Colorize.getBridge().player(receiver).sendMessage(deserialized);
            }
            Colorize.getBridge().sender(Bukkit.getConsoleSender()).sendMessage(deserialized);
            return;
        }

        ChannelsConfig.ChannelSettings channelSettings = plugin.getConfigManager().getChannelsConfig().getChannels().get(channelId);
        // A channel id unknown to this server's config drops the message, and the cross-server
        // flag checked next must also be on locally.
        if (channelSettings == null) return;

        // Failsafe: Crossserver must be enabled for this channel.
        if (channelSettings.crossServer == null || !channelSettings.crossServer.enabled) return;

        // A sender UUID that fails to parse leaves this null, and ignore lists are then skipped
        // for every receiver.
        UUID senderUuid = null;
        try {
            senderUuid = UUID.fromString(senderUuidStr);
        } catch (IllegalArgumentException ignored) {}

        // Sound failsafe and stacktrace prevention
        Sound cachedSound = null;
        // The sound name is resolved once per message and upper-cased; an unknown name leaves no
        // sound rather than failing for each receiver.
        if (channelSettings.getSound() != null && !channelSettings.getSound().isEmpty()) {
            try {
                cachedSound = Sound.valueOf(channelSettings.getSound().toUpperCase());
            } catch (IllegalArgumentException ignored) {}
        }

        for (Player receiver : Bukkit.getOnlinePlayers()) {
            // Ignores and Permissions
            if (senderUuid != null) {
                ChatUser receiverUser = plugin.getUserManager().getUser(receiver.getUniqueId());
                if (receiverUser != null && receiverUser.isIgnoring(senderUuid)) continue;
            }

            // An empty permission string lets every player receive the channel.
            if (!channelSettings.permission.isEmpty() && !receiver.hasPermission(channelSettings.permission)) continue;

            Colorize.getBridge().player(receiver).sendMessage(deserialized);

            if (cachedSound != null) {
                // The sound plays at volume 1 and pitch 1 at the receiver's own location.
                receiver.playSound(receiver.getLocation(), cachedSound, 1.0f, 1.0f);
            }
        }
    }
}
