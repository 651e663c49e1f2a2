// Stand-in for the Paper/Spigot API, which no reachable registry serves: only the members StellarChat
// and adventure-platform-bukkit call. The stand-in server in package standin implements it.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public interface Player extends Entity, OfflinePlayer, CommandSender {
    String getName();
    PlayerInventory getInventory();
    double getHealth();
    AttributeInstance getAttribute(Attribute attribute);
    int getFoodLevel();
    int getPing();
    Entity getTargetEntity(int maxDistance);
    Block getTargetBlockExact(int maxDistance);
    EntityDamageEvent getLastDamageCause();
    void playSound(Location location, Sound sound, float volume, float pitch);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
    void sendPluginMessage(Plugin source, String channel, byte[] message);
    void showEntity(Plugin plugin, Entity entity);
}
