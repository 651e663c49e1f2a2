// Stand-in for DiscordSRV (and its bundled JDA), which no reachable registry serves: only the members
// StellarChat calls. The stand-in server's `discord` console command plays Discord's side.
package github.scarsz.discordsrv;

import github.scarsz.discordsrv.api.ApiManager;
import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class DiscordSRV extends JavaPlugin {
    public static final ApiManager api = new ApiManager();
    private static DiscordSRV plugin;

    /** Game channel name to Discord channel id, as DiscordSRV's Channels setting holds it. */
    private final Map<String, String> channels = new LinkedHashMap<>();

    public DiscordSRV() { plugin = this; }

    public static DiscordSRV getPlugin() { return plugin; }

    public Map<String, String> getChannels() { return channels; }

    public TextChannel getDestinationTextChannelForGameChannelName(String gameChannel) {
        String id = channels.get(gameChannel);
        return id == null ? null : TextChannel.of(id, gameChannel);
    }

    /** Prints the line that would be posted to Discord. */
    public void processChatMessage(Player player, String message, String channel, boolean cancelled) {
        if (cancelled) return;
        getServer().getConsoleSender().sendMessage("[Discord #" + channel + "] " + player.getName() + " >> " + message);
    }
}
