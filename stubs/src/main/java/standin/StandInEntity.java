// Stand-in for a Paper/Spigot server entity: a mob or thing a player can target or be killed by, and
// the base of the stand-in player and text display.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.projectiles.ProjectileSource;

class StandInEntity implements Entity, ProjectileSource {
    final String name;
    final EntityType type;
    final UUID uuid;
    Location location;
    volatile boolean valid = true;
    final List<Entity> passengers = new ArrayList<>();
    Entity vehicle;
    boolean visibleByDefault = true;
    boolean persistent = true;

    StandInEntity(String name, EntityType type, UUID uuid, Location location) {
        this.name = name;
        this.type = type;
        this.uuid = uuid;
        this.location = location;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public EntityType getType() { return type; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public boolean isValid() { return valid; }
    @Override public void setVisibleByDefault(boolean visible) { this.visibleByDefault = visible; }
    @Override public void setPersistent(boolean persistent) { this.persistent = persistent; }

    @Override
    public void remove() {
        valid = false;
        if (getWorld() instanceof StandInWorld w) w.entities.remove(this);
        if (vehicle instanceof StandInEntity v) v.passengers.remove(this);
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        // Always returns true and accepts any entity, itself included, where Bukkit rejects an
        // entity riding itself.
        passengers.add(passenger);
        if (passenger instanceof StandInEntity e) e.vehicle = this;
        return true;
    }
}
