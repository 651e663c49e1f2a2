/*
 * Answers PlaceholderAPI requests for %stellarchat_<param>% with one player's chat state. Each
 * request loads the player's chat user record and resolves the active channel against the
 * configured channel map. It then matches params case-insensitively against channel,
 * channel_prefix, last_message, mentions, reply_target and spy_enabled. Author and version come
 * from the plugin description, and persist() returning true keeps the expansion registered across
 * PlaceholderAPI reloads.
 */
package dev.ua._klaidi4_.stellarchat.integration;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.api.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.config.files.ChannelsConfig;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class StellarChatExpansion extends PlaceholderExpansion {

    private final StellarChat plugin;

    public StellarChatExpansion(StellarChat plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "stellarchat";
    }

    @Override
    public @NotNull String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        // Without a player or a stored chat user there is nothing to report, so every parameter
        // yields an empty string.
        if (player == null) return "";

        ChatUser user = plugin.getUserManager().getUser(player);
        if (user == null) return "";

        String activeChannelId = user.getActiveChannel();
        // A user with no active channel is treated as being in the channel with id local.
        if (activeChannelId == null) activeChannelId = "local";

        ChannelsConfig.ChannelSettings channel = plugin.getConfigManager().getChannelsConfig().getChannels().get(activeChannelId);
        if (channel == null) {
            // Fallback para o primeiro canal disponível se o ativo sumiu
            activeChannelId = plugin.getConfigManager().getChannelsConfig().getChannels().keySet().stream().findFirst().orElse("local");
            // If the channel map is empty the id becomes local and this lookup can still return
            // null, which is why channel_prefix checks for null.
            channel = plugin.getConfigManager().getChannelsConfig().getChannels().get(activeChannelId);
        }

        if (params.equalsIgnoreCase("channel")) {
            return activeChannelId;
        }

        if (params.equalsIgnoreCase("channel_prefix")) {
            return channel != null ? channel.getPrefix() : "";
        }

        if (params.equalsIgnoreCase("last_message")) {
            return user.getLastMessage() != null ? user.getLastMessage() : "";
        }

        if (params.equalsIgnoreCase("mentions")) {
            return String.valueOf(((dev.ua._klaidi4_.stellarchat.model.ChatUser) user).getMentionCount());
        }

        if (params.equalsIgnoreCase("reply_target")) {
            return user.getLastMessagedPlayer() != null ?
                    plugin.getServer().getOfflinePlayer(user.getLastMessagedPlayer()).getName() : "None";
        }

        if (params.equalsIgnoreCase("spy_enabled")) {
            return user.isSpyEnabled() ? "Yes" : "No";
        }

        // Null tells PlaceholderAPI the parameter is unknown, so the placeholder text is left as
        // written.
        return null;
    }
}
