/*
 * Counts lifecycle calls in two static counters that tests can read. onEnable counts only when it
 * is given a non-null API, and onDisable counts every call.
 */
package dev.ua._klaidi4_.stellarchat;

import dev.ua._klaidi4_.stellarchat.api.StellarChatAPI;
import dev.ua._klaidi4_.stellarchat.api.StellarChatAddon;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The main class of the addon jars that LifecycleTest puts into addons/.
 */
public class TestAddon implements StellarChatAddon {
    static final AtomicInteger ENABLED = new AtomicInteger();
    static final AtomicInteger DISABLED = new AtomicInteger();

    @Override
    public void onEnable(StellarChatAPI api) {
        if (api != null) ENABLED.incrementAndGet();
    }

    @Override
    public void onDisable() {
        DISABLED.incrementAndGet();
    }
}
