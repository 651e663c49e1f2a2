// Stand-in for a Paper/Spigot server projectile, such as an arrow, that killed a player: it keeps
// who shot it.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Projectile;
import org.bukkit.projectiles.ProjectileSource;

class StandInProjectile extends StandInEntity implements Projectile {
    private final ProjectileSource shooter;

    StandInProjectile(EntityType type, ProjectileSource shooter, Location location) {
        super(type.name().charAt(0) + type.name().substring(1).toLowerCase(), type, UUID.randomUUID(), location);
        this.shooter = shooter;
    }

    @Override public ProjectileSource getShooter() { return shooter; }
}
