/*
 * Bridges chat channels with Discord through the DiscordSRV API in both directions. The
 * constructor subscribes the instance to DiscordSRV events, and shutdown() removes it.
 * sendMessage() hands a game message to DiscordSRV under the channel's linked Discord channel
 * name. onDiscordMessage() maps a Discord message back to a configured channel, formats it and
 * shows it to matching players.
 */
package dev.ua._klaidi4_.stellarchat.integration.discord;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.api.model.ChatChannel;
import dev.ua._klaidi4_.stellarchat.config.files.ChannelsConfig;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.minimessage.MiniMessage;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import github.scarsz.discordsrv.DiscordSRV;
import github.scarsz.discordsrv.api.Subscribe;
import github.scarsz.discordsrv.api.events.DiscordGuildMessagePreProcessEvent;
import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class DiscordSRVProvider {

    private final StellarChat plugin;

    public DiscordSRVProvider(StellarChat plugin) {
        this.plugin = plugin;
        DiscordSRV.api.subscribe(this);
    }

    public void shutdown() {
        DiscordSRV.api.unsubscribe(this);
    }

    public void sendMessage(ChatChannel channel, String plainMessage, Player sender) {
        if (channel.getDiscordChannel() == null || channel.getDiscordChannel().isEmpty()) {
            return;
        }

        // The lookup and hand-off run off the main thread, and the message is passed on only when
        // DiscordSRV maps the name to a text channel.
        plugin.getScheduler().runAsync(() -> {
            TextChannel textChannel = DiscordSRV.getPlugin().getDestinationTextChannelForGameChannelName(channel.getDiscordChannel());
            if (textChannel != null) {
                DiscordSRV.getPlugin().processChatMessage(sender, plainMessage, channel.getDiscordChannel(), false);
            }
        });
    }

    @Subscribe
    public void onDiscordMessage(DiscordGuildMessagePreProcessEvent event) {
        String discordChannelName = null;
        // DiscordSRV's map goes from game channel name to Discord channel id, so the name is found
        // by matching the event's channel id against the values and taking the first match.
        for (Map.Entry<String, String> entry : DiscordSRV.getPlugin().getChannels().entrySet()) {
            if (entry.getValue().equals(event.getChannel().getId())) {
                discordChannelName = entry.getKey();
                break;
            }
        }

        if (discordChannelName == null) return;

        ChannelsConfig channelsConfig = plugin.getConfigManager().getChannelsConfig();
        ChannelsConfig.ChannelSettings targetChannel = null;
        // If several configured channels share that Discord name, the first in the map's iteration
        // order wins.
        for (ChannelsConfig.ChannelSettings settings : channelsConfig.getChannels().values()) {
            if (discordChannelName.equals(settings.getDiscordChannel())) {
                targetChannel = settings;
                break;
            }
        }

        if (targetChannel == null) return;

        // Cancelling the event keeps DiscordSRV from processing a message this method delivers
        // itself.
        event.setCancelled(true);

        String format = targetChannel.getDiscordFormat();
        // Content and author name are escaped so MiniMessage tags typed in Discord show as literal
        // text.
        String message = MiniMessage.miniMessage().escapeTags(event.getMessage().getContentDisplay());
        String author = MiniMessage.miniMessage().escapeTags(event.getAuthor().getName());

        String finalString = format.replace("{user}", author)
                .replace("{message}", message);

        Component component = Colorize.parse(finalString);

        if (targetChannel.isGlobal()) {
            Colorize.getBridge().all().sendMessage(component);
        } else {
            for (Player p : Bukkit.getOnlinePlayers()) {
                // A null or empty world list admits players in any world.
                if (targetChannel.getWorlds() != null && !targetChannel.getWorlds().isEmpty() && !targetChannel.getWorlds().contains(p.getWorld().getName())) {
                    continue;
                }
                Colorize.getBridge().player(p).sendMessage(component);
            }
        }
    }
}
