/*
 * Hands out the single API instance, caching whatever register set or, failing that, what the
 * Bukkit services manager supplies.
 */
package dev.ua._klaidi4_.stellarchat.api;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.ApiStatus;

public class StellarChatProvider {

    private static StellarChatAPI instance;

    /**
     * Throws IllegalStateException when neither register nor the services manager has supplied an
     * API.
     */
    public static StellarChatAPI get() {
        if (instance != null) {
            return instance;
        }

        RegisteredServiceProvider<StellarChatAPI> rsp =
                Bukkit.getServer().getServicesManager().getRegistration(StellarChatAPI.class);

        if (rsp != null) {
            instance = rsp.getProvider();
            return instance;
        }

        throw new IllegalStateException("StellarChat API is not registered yet!");
    }

    @ApiStatus.Internal
    public static void register(StellarChatAPI api) {
        instance = api;
    }
}
