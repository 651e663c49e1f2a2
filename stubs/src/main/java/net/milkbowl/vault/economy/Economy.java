// Stand-in for the Vault API, which no reachable registry serves: only the members StellarChat calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    boolean has(OfflinePlayer player, double amount);
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
    String currencyNamePlural();
}
