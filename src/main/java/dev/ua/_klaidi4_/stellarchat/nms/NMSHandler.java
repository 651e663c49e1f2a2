package dev.ua._klaidi4_.stellarchat.nms;

import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.nms.systems.ChatBubbleOptions;

import org.bukkit.entity.Player;

/**
 * Version-specific backend that reports its version, spawns chat bubbles above a player as
 * BubbleEntity handles, and releases its resources on cleanup.
 */
public interface NMSHandler {

    String getVersion();

    BubbleEntity spawnBubble(Player source, ChatBubbleOptions options, Component text);

    void cleanup();
}
