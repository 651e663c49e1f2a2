package dev.ua._klaidi4_.stellarchat.integration.economy;

/**
 * How a paid channel charges: NONE is free, VAULT pays through the server's Vault economy.
 */
public enum EconomyType {
    NONE,
    VAULT
}
