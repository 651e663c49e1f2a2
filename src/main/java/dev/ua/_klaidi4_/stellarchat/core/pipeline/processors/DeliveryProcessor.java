/*
 * Final stage, which sends the laid-out message to its receivers. PlayerChatChannelEvent listeners
 * may cancel the message or rewrite its text. A chat bubble is scheduled on the sync scheduler
 * when enabled. All other sending runs asynchronously: forwarding to the Discord and cross-server
 * providers, ranged or global delivery with an optional sound, spy copies, the no-one-heard notice
 * and console logging. Returning true only means delivery was scheduled, so later failures are not
 * seen by the pipeline.
 */
package dev.ua._klaidi4_.stellarchat.core.pipeline.processors;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.api.events.PlayerChatChannelEvent;
import dev.ua._klaidi4_.stellarchat.api.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.api.pipeline.ChatProcessor;
import dev.ua._klaidi4_.stellarchat.api.pipeline.MessageContext;
import dev.ua._klaidi4_.stellarchat.config.ConfigManager;
import dev.ua._klaidi4_.stellarchat.config.files.ChannelsConfig;
import dev.ua._klaidi4_.stellarchat.core.UserManager;
import dev.ua._klaidi4_.stellarchat.core.pipeline.MessageContextImpl;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.minimessage.MiniMessage;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import dev.ua._klaidi4_.stellarchat.nms.systems.ChatBubbleOptions;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class DeliveryProcessor implements ChatProcessor {

    /**
     * Produces the plain text handed to event listeners and to the Discord provider.
     */
    private static final PlainTextComponentSerializer SERIALIZER = PlainTextComponentSerializer.plainText();

    private final ConfigManager configManager;
    private final UserManager userManager;

    /**
     * Shared by all instances. Unknown names are not stored, because computeIfAbsent records
     * nothing when the function returns null, so a bad name is looked up again on every message.
     */
    private static final Map<String, Sound> SOUND_CACHE = new ConcurrentHashMap<>();

    public DeliveryProcessor(ConfigManager configManager, UserManager userManager) {
        this.configManager = configManager;
        this.userManager = userManager;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean process(MessageContext context) {
        ChannelsConfig.ChannelSettings channelSettings = (ChannelsConfig.ChannelSettings) context.getChannel();
        int radius = (int) channelSettings.getRadius();
        // Needs the layout component set by an earlier stage. Any other MessageContext
        // implementation fails here with ClassCastException.
        Component finalMessage = ((MessageContextImpl) context).getFinalLayoutComponent();
        Player sender = context.getSenderPlayer();

        Component currentFinalMessage = finalMessage;
        String currentPlainMessage = SERIALIZER.serialize(finalMessage);

        // The event is only built and fired when listeners are registered, which avoids the work
        // on every message.
        if (PlayerChatChannelEvent.getHandlerList().getRegisteredListeners().length > 0) {
            PlayerChatChannelEvent event = new PlayerChatChannelEvent(sender, currentPlainMessage, channelSettings.getId());
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) return false;

            // A rewritten text replaces the laid-out component with the re-parsed listener text,
            // discarding the original layout component.
            if (!event.getMessage().equals(currentPlainMessage)) {
                currentPlainMessage = event.getMessage();
                currentFinalMessage = Colorize.parse(currentPlainMessage);
            }
        }

        // Effectively final copies for the lambdas below.
        Component finalMessageToDeliver = currentFinalMessage;
        String finalPlainMessage = currentPlainMessage;

        ChannelsConfig.ChatBubbleSettings bs = channelSettings.getChatBubbles();
        // Bubbles need the NMS handler and are added on the sync scheduler.
        if (bs != null && bs.isEnabled() && StellarChat.getInstance().getNmsHandler() != null) {
            StellarChat.getInstance().getScheduler().runSync(() -> {
                ChatBubbleOptions options = channelSettings.getCachedBubbleOptions();
                Component bubbleMessage = finalMessageToDeliver;
                // Custom bubble format: placeholders are resolved for the sender, {message}
                // becomes the player's component message rather than the full layout, and {player}
                // becomes the sender's name.
                if (!bs.isUseChatFormat()) {
                    String format = bs.getCustomFormat();
                    format = StellarChat.getInstance().getPlaceholderAPIHook().process(sender, format);
                    Component customComp = Colorize.parse(format);

                    Component playerMsg = ((MessageContextImpl) context).getComponentMessage();
                    bubbleMessage = customComp
                            .replaceText(b -> b.matchLiteral("{message}").replacement(playerMsg))
                            .replaceText(b -> b.matchLiteral("{player}").replacement(sender.getName()));
                }

                StellarChat.getInstance().getChatBubbleManager().addMessage(sender, bubbleMessage, options);
            });
        }

        // Runs asynchronously, so this method returns true before any receiver is reached.
        StellarChat.getInstance().getScheduler().runAsync(() -> {
            // Empty or unknown sound names resolve to null, and messages are then sent without
            // sound.
            Sound cachedSound = resolveSound(channelSettings.getSound());
            boolean heardLocal = false;

            if (StellarChat.getInstance().getDiscordSrvProvider() != null) {
                StellarChat.getInstance().getDiscordSrvProvider().sendMessage(channelSettings, finalPlainMessage, sender);
            }

            // Cross-server forwarding sends the layout serialized as MiniMessage, together with
            // the sender's UUID as a string.
            if (channelSettings.crossServer != null && channelSettings.crossServer.enabled &&
                    StellarChat.getInstance().getCrossServerProvider() != null) {

                String serialized = MiniMessage.miniMessage().serialize(finalMessageToDeliver);
                StellarChat.getInstance().getCrossServerProvider().broadcastMessage(sender, channelSettings.getId(), sender.getUniqueId().toString(), serialized);
            }

            // Ranged delivery reaches only players in the sender's world within radius blocks,
            // compared by squared distance (radius 30 gives 900). The sender is included, because
            // a distance of zero is in range.
            if (radius > 0) {
                double radiusSq = (double) radius * radius;
                Location senderLoc = sender.getLocation();

                List<Player> worldPlayers = new ArrayList<>(senderLoc.getWorld().getPlayers());
                for (Player receiver : worldPlayers) {
                    if (shouldIgnore(sender, receiver)) continue;
                    if (receiver.getLocation().distanceSquared(senderLoc) <= radiusSq) {
                        // The sender hearing their own message doesn't count as being heard.
                        if (!receiver.equals(sender)) heardLocal = true;
                        deliverMessage(receiver, finalMessageToDeliver, cachedSound);
                    }
                }

                // Spies with the permission get a copy only of ranged messages they would not
                // otherwise receive. Spies who ignore the sender get nothing.
                if (channelSettings.hasSpy()) {
                    Component spyTemplate = Colorize.parse(channelSettings.getSpyFormat());
                    for (ChatUser u : userManager.getUsers()) {
                        if (!u.isSpyEnabled()) continue;
                        Player receiver = Bukkit.getPlayer(u.getUuid());
                        if (receiver != null && receiver.isOnline() && receiver.hasPermission("stellarchat.spy")) {
                            if (shouldIgnore(sender, receiver)) continue;
                            // Spies in range already got the normal message in the loop above.
                            if (receiver.getWorld().equals(senderLoc.getWorld()) && receiver.getLocation().distanceSquared(senderLoc) <= radiusSq) continue;

                            deliverSpyMessage(receiver, finalMessageToDeliver, spyTemplate);
                        }
                    }
                }
            } else {
                // Global delivery sets heardLocal for every receiver, including the sender. The
                // notice below only applies to ranged channels.
                for (Player receiver : Bukkit.getOnlinePlayers()) {
                    if (shouldIgnore(sender, receiver)) continue;
                    heardLocal = true;
                    deliverMessage(receiver, finalMessageToDeliver, cachedSound);
                }
            }

            // The no-one-heard notice only applies to ranged channels. heardLocal counts every
            // receiver in range other than the sender.
            if (radius > 0 && !heardLocal && channelSettings.isNotifyIfNoOneHeard()) {
                Colorize.getBridge().player(sender).sendMessage(Colorize.parse(configManager.getMessagesConfig().noOneHeard));
            }

            // The console gets the component as delivered, including any listener rewrite.
            if (configManager.getMainConfig().logChatToConsole) {
                Colorize.getBridge().sender(Bukkit.getConsoleSender()).sendMessage(finalMessageToDeliver);
            }
        });

        return true;
    }

    private static Sound resolveSound(String soundName) {
        if (soundName == null || soundName.isEmpty()) return null;
        // Upper-casing lets lower-case config names match enum constant names and share one cache
        // entry.
        String key = soundName.toUpperCase();
        return SOUND_CACHE.computeIfAbsent(key, k -> {
            try {
                return Sound.valueOf(k);
            } catch (IllegalArgumentException e) {
                return null;
            }
        });
    }

    /**
     * True only when the receiver has a user record that ignores the sender. Players without a
     * record never ignore anyone.
     */
    private boolean shouldIgnore(Player sender, Player receiver) {
        ChatUser receiverUser = userManager.getUser(receiver.getUniqueId());
        return receiverUser != null && receiverUser.isIgnoring(sender.getUniqueId());
    }

    private void deliverMessage(Player receiver, Component message, Sound sound) {
        Colorize.getBridge().player(receiver).sendMessage(message);
        if (sound != null) {
            receiver.playSound(receiver.getLocation(), sound, 1f, 1f);
        }
    }

    /**
     * Puts the full message component in place of {format} in the channel's spy template.
     */
    private void deliverSpyMessage(Player receiver, Component message, Component spyTemplate) {
        Component spyLayout = spyTemplate.replaceText(b -> b.matchLiteral("{format}").replacement(message));
        Colorize.getBridge().player(receiver).sendMessage(spyLayout);
    }
}
