/*
 * Holds chat steps keyed by lower-cased id and runs them as a chain, each step receiving the
 * output of the one before.
 */
package dev.ua._klaidi4_.stellarchat.systems;

import dev.ua._klaidi4_.stellarchat.api.model.ChatChannel;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class SystemManager {

    /**
     * Insertion order is kept, so steps run in first-registration order; registering an id again
     * replaces that step but keeps its place.
     */
    private final Map<String, ChatSystem> activeSystems = new LinkedHashMap<>();

    public void register(ChatSystem system) {
        activeSystems.put(system.getId().toLowerCase(), system);
    }

    public void unregister(String systemId) {
        activeSystems.remove(systemId.toLowerCase());
    }

    public Component processAll(Player sender, Component baseMessage, ChatChannel channel) {
        Component current = baseMessage;
        for (ChatSystem system : activeSystems.values()) {
            current = system.process(sender, current, channel);
        }
        return current;
    }
}
