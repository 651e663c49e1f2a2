// Stand-in for a Paper/Spigot server world: its players and the entities spawned in it.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    final List<Entity> entities = new CopyOnWriteArrayList<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override public String getName() { return name; }

    @Override
    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) if (p.getWorld() == this) out.add(p);
        return out;
    }

    /** Only text displays can be spawned, the one entity the plug-in spawns. */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        // The real World.spawn accepts any spawnable entity class, but this stub throws
        // IllegalArgumentException for every type except TextDisplay.
        if (type != TextDisplay.class) throw new IllegalArgumentException("The stand-in spawns only TextDisplay");
        T entity = type.cast(new StandInTextDisplay(location));
        if (function != null) function.accept(entity);
        entities.add(entity);
        return entity;
    }

    record StandInBlock(org.bukkit.Material getType, int getX, int getY, int getZ) implements Block {
    }
}
