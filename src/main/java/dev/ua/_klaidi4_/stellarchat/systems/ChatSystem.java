/*
 * Contract for one chat step that takes a sender's message in a channel and returns the reworked
 * component.
 */
package dev.ua._klaidi4_.stellarchat.systems;

import dev.ua._klaidi4_.stellarchat.api.model.ChatChannel;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public interface ChatSystem {

    String getId();

    Component process(Player sender, Component baseMessage, ChatChannel channel);
}
