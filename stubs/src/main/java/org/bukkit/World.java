// Stand-in for the Paper/Spigot API, which no reachable registry serves: only the members StellarChat
// and adventure-platform-bukkit call. The stand-in server in package standin implements it.
package org.bukkit;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public interface World {
    String getName();
    List<Player> getPlayers();
    <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function);
}
