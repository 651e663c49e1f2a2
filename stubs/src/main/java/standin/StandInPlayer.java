// Stand-in for a Paper/Spigot server player, played from the stand-in server's console: what it
// receives is printed and kept, and what it holds, looks at and has is set by console commands.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public class StandInPlayer extends StandInEntity implements Player {
    private final StandInServer server;
    volatile boolean online;
    volatile boolean op;
    final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    /** Every line received, as the § text a client would get, and what was heard or seen. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    final Map<String, ItemStack> slots = new ConcurrentHashMap<>();
    double health = 20, maxHealth = 20, armor = 0;
    int food = 20, ping = 30;
    Entity targetEntity;
    Block targetBlock;
    EntityDamageEvent lastDamageCause;

    StandInPlayer(StandInServer server, String name, Location location) {
        super(name, EntityType.PLAYER, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        server.print(getName(), message);
    }

    @Override public boolean isOnline() { return online; }
    @Override public boolean isOp() { return op; }
    @Override public boolean isPermissionSet(String name) { return permissions.containsKey(name.toLowerCase()); }

    /** An explicit grant or removal wins; otherwise operators have every permission. */
    @Override
    public boolean hasPermission(String name) {
        Boolean set = permissions.get(name.toLowerCase());
        return set != null ? set : op;
    }

    @Override
    public PlayerInventory getInventory() {
        return new PlayerInventory() {
            // An empty slot gives null here, where Bukkit's main-hand and off-hand getters give an
            // air item stack.
            @Override public ItemStack getItemInMainHand() { return slots.get("hand"); }
            @Override public ItemStack getItemInOffHand() { return slots.get("offhand"); }
            @Override public ItemStack getHelmet() { return slots.get("helmet"); }
            @Override public ItemStack getChestplate() { return slots.get("chestplate"); }
            @Override public ItemStack getLeggings() { return slots.get("leggings"); }
            @Override public ItemStack getBoots() { return slots.get("boots"); }
        };
    }

    @Override public double getHealth() { return health; }
    @Override public int getFoodLevel() { return food; }
    @Override public int getPing() { return ping; }
    /**
     * maxDistance is ignored: both getters return whatever the console set, with no ray trace as
     * on a real server.
     */
    @Override public Entity getTargetEntity(int maxDistance) { return targetEntity; }
    @Override public Block getTargetBlockExact(int maxDistance) { return targetBlock; }
    @Override public EntityDamageEvent getLastDamageCause() { return lastDamageCause; }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Any attribute other than max health reads as the armor value, and none is ever null,
        // unlike Bukkit, which gives each attribute its own instance or null.
        return attribute == Attribute.GENERIC_MAX_HEALTH ? () -> maxHealth : () -> armor;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Recorded as a line in received instead of being sent to a client as a sound.
        sendMessage("(hears " + sound + " volume " + volume + " pitch " + pitch + ")");
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra) {
        sendMessage("(sees " + count + " " + particle + " at " + location + ")");
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        server.sendPluginMessage(source, channel, message);
    }

    @Override
    public void showEntity(Plugin plugin, Entity entity) {
        if (entity instanceof StandInTextDisplay d) d.viewers.add(getName());
    }
}
