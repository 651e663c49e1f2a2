/*
 * A bubble handler for the v1_16_R3 server version, which has no bubble support. It reports its
 * version tag, logs a warning for each spawn request and creates nothing.
 */
package dev.ua._klaidi4_.stellarchat.nms.v1_16_R3;

import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.nms.BubbleEntity;
import dev.ua._klaidi4_.stellarchat.nms.NMSHandler;
import dev.ua._klaidi4_.stellarchat.nms.systems.ChatBubbleOptions;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class NMSHandlerImpl implements NMSHandler {

    @Override
    public String getVersion() {
        return "v1_16_R3";
    }

    @Override
    public BubbleEntity spawnBubble(Player source, ChatBubbleOptions options, Component text) {
        // The warning is logged on every call, not just once, so repeated requests repeat it.
        Bukkit.getLogger().warning("[StellarChat] Chat bubbles are only supported on 1.19.4+ servers!");
        return null;
    }

    /**
     * There is nothing to release, because this handler never creates a bubble.
     */
    @Override
    public void cleanup() {
    }
}
