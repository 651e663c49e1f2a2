/*
 * Passes each EconomyProvider call straight to one Vault Economy service, adding no checks or
 * state of its own.
 */
package dev.ua._klaidi4_.stellarchat.integration.economy;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;

/**
 * Pays through the Economy service that a Vault economy plug-in registers.
 */
public class VaultEconomyProvider implements EconomyProvider {

    /**
     * Holds the service that EconomyManager took from the Bukkit services manager; it is set once,
     * in the constructor.
     */
    private final Economy economy;

    public VaultEconomyProvider(Economy economy) {
        this.economy = economy;
    }

    @Override
    public boolean hasEnough(Player player, double amount) {
        return economy.has(player, amount);
    }

    @Override
    public void withdraw(Player player, double amount) {
        economy.withdrawPlayer(player, amount);
    }

    @Override
    public String getCurrencyNamePlural() {
        return economy.currencyNamePlural();
    }
}
