package dev.ua._klaidi4_.stellarchat.integration;

import dev.ua._klaidi4_.stellarchat.StellarChat;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PlaceholderAPIHook {

    private final StellarChat plugin;
    private final boolean isEnabled;

    public PlaceholderAPIHook(StellarChat plugin) {
        this.plugin = plugin;
        Plugin papi = plugin.getServer().getPluginManager().getPlugin("PlaceholderAPI");
        this.isEnabled = papi != null && papi.isEnabled();

        if (isEnabled) {
            new StellarChatExpansion(plugin).register();
        }
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public String process(Player player, String text) {
        if (text == null || text.isEmpty()) return "";

        String result = text;

        if (isEnabled) {
            result = PlaceholderAPI.setPlaceholders(player, result);
        }

        if (player != null) {
            if (result.contains("%player_name%")) {
                result = result.replace("%player_name%", player.getName());
            }

            if (result.contains("%player%")) {
                result = result.replace("%player%", player.getName());
            }
        }

        return result;
    }

    public List<String> processBatch(Player player, List<String> strings) {
        if (strings == null || strings.isEmpty()) return Collections.emptyList();

        final String delimiter = "\u0000\u0001\u0000";
        String combined = String.join(delimiter, strings);
        String processed = process(player, combined);
        return Arrays.asList(processed.split(delimiter, -1));
    }
}
