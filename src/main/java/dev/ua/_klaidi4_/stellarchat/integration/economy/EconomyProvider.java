/*
 * Checks a player's balance, takes payment and names the currency, without exposing which economy
 * backs it.
 */
package dev.ua._klaidi4_.stellarchat.integration.economy;

import org.bukkit.entity.Player;

public interface EconomyProvider {
    boolean hasEnough(Player player, double amount);

    void withdraw(Player player, double amount);

    String getCurrencyNamePlural();
}
