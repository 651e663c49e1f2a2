/*
 * Lists the cross-server provider choices: none, BungeeCord and Redis.
 */
package dev.ua._klaidi4_.stellarchat.integration.crossserver;

public enum CrossServerProviderType {
    NONE,
    BUNGEECORD,
    REDIS
}
