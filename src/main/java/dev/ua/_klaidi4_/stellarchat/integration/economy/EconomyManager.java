package dev.ua._klaidi4_.stellarchat.integration.economy;

import dev.ua._klaidi4_.stellarchat.StellarChat;

import java.util.EnumMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Offers a provider for each economy that is available when the plug-in starts.
 */
public class EconomyManager {

    private final Map<EconomyType, EconomyProvider> providers = new EnumMap<>(EconomyType.class);

    public EconomyManager(StellarChat plugin) {
        // The Vault classes are touched only when the Vault plug-in is there to provide them.
        if (plugin.getServer().getPluginManager().getPlugin("Vault") != null) {
            RegisteredServiceProvider<Economy> rsp = plugin.getServer().getServicesManager().getRegistration(Economy.class);
            if (rsp != null) {
                providers.put(EconomyType.VAULT, new VaultEconomyProvider(rsp.getProvider()));
            }
        }
    }

    /**
     * Null when that economy is not available.
     */
    public EconomyProvider getProvider(EconomyType type) {
        return providers.get(type);
    }
}
