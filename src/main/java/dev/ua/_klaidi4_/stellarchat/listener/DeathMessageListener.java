package dev.ua._klaidi4_.stellarchat.listener;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.config.files.DeathMessagesConfig;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Listener for death events.
 * Handles custom death messages with support for specific causes and player kills.
 * Messages are either broadcasted globally or to a configured radius.
 */
public class DeathMessageListener implements Listener {

    private final StellarChat plugin;

    public DeathMessageListener(StellarChat plugin) {
        this.plugin = plugin;
    }

    /**
     * Gets a random message from a list.
     *
     * @param messages the list of messages
     * @return a random message or null if the list is empty
     */
    private String getRandomMessage(List<String> messages) {
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        return messages.get(ThreadLocalRandom.current().nextInt(messages.size()));
    }

    /**
     * Handles player death events.
     * Processes custom death messages based on:
     * - Killer (Player or Entity)
     * - Damage cause (fall, fire, etc.)
     * - Weapon used (for player kills)
     *
     * @param event the player death event
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerDeath(PlayerDeathEvent event) {
        DeathMessagesConfig config = plugin.getConfigManager().getDeathMessagesConfig();
        if (config == null || !config.enabled) {
            return;
        }

        // Disable vanilla death message
        event.setDeathMessage(null);

        Player victim = event.getEntity();
        String victimName = victim.getName();

        EntityDamageEvent damageEvent = victim.getLastDamageCause();
        // The vanilla death message is already cleared at this point. A death with no recorded
        // damage cause therefore produces no message at all.
        if (damageEvent == null) {
            return;
        }

        EntityDamageEvent.DamageCause cause = damageEvent.getCause();
        String msg = null;

        String killerName = null;
        String weapon = null;

        // Check for entity/player kills
        if (damageEvent instanceof EntityDamageByEntityEvent byEntityEvent) {
            Entity damager = byEntityEvent.getDamager();
            // A projectile's shooter is the killer, so an arrow shot by a player is a player kill.
            if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Entity shooter) {
                damager = shooter;
            }

            if (damager instanceof Player killer) {
                killerName = killer.getName();
                ItemStack item = killer.getInventory().getItemInMainHand();
                // An empty main hand counts as "Fists". Otherwise the material name is
                // reformatted, so DIAMOND_SWORD becomes "diamond sword".
                if (item == null || item.getType().isAir()) {
                    weapon = "Fists";
                } else {
                    weapon = item.getType().name().replace("_", " ").toLowerCase();
                }

                // Player kills ignore the damage cause. If playerKill is empty, msg stays null and
                // the cause map below is used, with {killer} and {weapon} still filled in.
                msg = getRandomMessage(config.playerKill);
            } else {

                killerName = damager.getName();
                String entityType = damager.getType().name();
                // Keys are EntityType enum names such as "ZOMBIE". A type with no entry yields a
                // null list and falls back to the cause map.
                msg = getRandomMessage(config.entityKills.get(entityType));
            }
        }

        // Fallback to DamageCause map
        if (msg == null) {
            // Keys are DamageCause enum names such as "FALL". Unmapped causes use defaultMessage,
            // but a cause mapped to an empty list gives no message and does not fall back.
            List<String> messages = config.damageCauses.getOrDefault(cause.name(), config.defaultMessage);
            msg = getRandomMessage(messages);
        }

        if (msg == null || msg.isEmpty()) {
            return;
        }

        // Replace variables
        String rawMsg = msg.replace("{victim}", victimName);
        if (killerName != null) {
            rawMsg = rawMsg.replace("{killer}", killerName);
        }
        if (weapon != null) {
            rawMsg = rawMsg.replace("{weapon}", weapon);
        }

        Component finalMsg = Colorize.parse(rawMsg);

        // A radius of 0 or below means a global broadcast.
        if (config.radius > 0) {
            // Comparing squared distances avoids a square root; radius 50 gives 2500. Only players
            // in the victim's world are checked.
            double radiusSq = config.radius * config.radius;
            for (Player p : victim.getWorld().getPlayers()) {
                if (p.getLocation().distanceSquared(victim.getLocation()) <= radiusSq) {
                    Colorize.getBridge().player(p).sendMessage(finalMsg);
                }
            }
        } else {
            // Global message
            Colorize.getBridge().all().sendMessage(finalMsg);
        }
    }
}
