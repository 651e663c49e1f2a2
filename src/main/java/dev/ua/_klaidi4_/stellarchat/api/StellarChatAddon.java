/*
 * Lifecycle hooks an addon may override; every default does nothing.
 */
package dev.ua._klaidi4_.stellarchat.api;

public interface StellarChatAddon {

    default void onLoad() {
    }

    default void onEnable(StellarChatAPI api) {
    }

    default void onDisable() {
    }
}
