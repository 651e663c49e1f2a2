// Stand-in for the Paper/Spigot API, which no reachable registry serves: only the members StellarChat
// and adventure-platform-bukkit call. The stand-in server in package standin implements it.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, STONE_BRICKS, OAK_PLANKS, TORCH, BLUE_ICE, DIAMOND, DIAMOND_SWORD, IRON_SWORD,
    NETHERITE_PICKAXE, NETHERITE_SWORD, SHIELD, BOW, DIAMOND_HELMET, IRON_HELMET, DIAMOND_CHESTPLATE,
    DIAMOND_LEGGINGS, DIAMOND_BOOTS, WRITTEN_BOOK;

    public boolean isAir() { return this == AIR; }

    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
}
