/*
 * Offers online player names prefixed with @ as tab completions while a player types a chat
 * message, not a command. It stops early when mentions are off in the tags config, the sender is
 * not a player with a tracked user, or the active channel (defaulting to "local") disallows
 * mentions. A channel id missing from the channels config does not block completions.
 */
package dev.ua._klaidi4_.stellarchat.listener;

import com.destroystokyo.paper.event.server.AsyncTabCompleteEvent;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.api.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.config.files.ChannelsConfig;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class TabCompleteListener implements Listener {

    private final StellarChat plugin;

    public TabCompleteListener(StellarChat plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onTabComplete(AsyncTabCompleteEvent event) {
        if (!plugin.getConfigManager().getTagsConfig().mentions.enabled) return;
        if (event.isCommand()) return;
        if (!(event.getSender() instanceof Player player)) return;

        ChatUser user = plugin.getUserManager().getUser(player);
        if (user == null) return;

        String channelId = user.getActiveChannel();
        if (channelId == null) channelId = "local";

        var channels = plugin.getConfigManager().getChannelsConfig().getChannels();
        ChannelsConfig.ChannelSettings channel = channels.get(channelId);

        if (channel != null && !channel.isAllowMentions()) return;

        String buffer = event.getBuffer();
        // Check if the last word starts with @
        int lastSpaceIndex = buffer.lastIndexOf(' ');
        // With no space, lastIndexOf gives -1, so the whole buffer becomes the last word; "hi
        // @Ste" yields "@Ste".
        String lastWord = buffer.substring(lastSpaceIndex + 1);

        if (lastWord.startsWith("@")) {
            // Matching ignores case, and a lone "@" gives an empty prefix that matches every
            // online player.
            String searchPrefix = lastWord.substring(1).toLowerCase();
            List<String> completions = new ArrayList<>();

            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                if (onlinePlayer.getName().toLowerCase().startsWith(searchPrefix)) {
                    completions.add("@" + onlinePlayer.getName());
                }
            }

            // With no matches, the event is left unhandled rather than given an empty list.
            if (!completions.isEmpty()) {
                event.setCompletions(completions);
                event.setHandled(true);
            }
        }
    }
}
