/*
 * Keeps in-memory ChatUser records keyed by UUID, plus an index from lower-case name to UUID. It
 * moves these records to and from a JSON or SQLite store chosen from the main config. addUser
 * loads a record off the main thread and registers it back on the main thread. removeUser drops
 * the record and saves it asynchronously. An optional repeating async task refreshes each online
 * user's cached PlaceholderAPI values. The database is initialized in the constructor, so it is
 * ready before any load or save call.
 */
package dev.ua._klaidi4_.stellarchat.core;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.api.model.ChatChannel;
import dev.ua._klaidi4_.stellarchat.config.files.ChannelsConfig;
import dev.ua._klaidi4_.stellarchat.config.files.MainConfig;
import dev.ua._klaidi4_.stellarchat.integration.PlaceholderAPIHook;
import dev.ua._klaidi4_.stellarchat.libs.fastutil.objects.Object2ObjectMaps;
import dev.ua._klaidi4_.stellarchat.libs.fastutil.objects.Object2ObjectOpenHashMap;
import dev.ua._klaidi4_.stellarchat.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.storage.Database;
import dev.ua._klaidi4_.stellarchat.storage.StorageType;
import dev.ua._klaidi4_.stellarchat.storage.impl.JsonDatabase;
import dev.ua._klaidi4_.stellarchat.storage.impl.SQLiteDatabase;
import dev.ua._klaidi4_.stellarchat.utils.Debug;
import dev.ua._klaidi4_.stellarchat.utils.DebugCategory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class UserManager {

    /**
     * Concurrent because async tasks, such as the placeholder refresh and saveAll, read this map
     * while users are added and removed on the main thread.
     */
    private final Map<UUID, ChatUser> users = new ConcurrentHashMap<>();
    /**
     * Keys are lower-cased player names, so lookups must pass a lower-case name.
     */
    private final Map<String, UUID> nameToUuid = Object2ObjectMaps.synchronize(new Object2ObjectOpenHashMap<>());
    private final Database database;

    public UserManager() {
        String dbTypeStr = StellarChat.getInstance().getConfigManager().getMainConfig().database.type;
        StorageType type;
        try {
            // Upper-casing accepts the config value in any case, so "sqlite" resolves to SQLITE.
            // An unknown name logs a warning and falls back to JSON.
            type = StorageType.valueOf(dbTypeStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            Debug.debug(DebugCategory.WARNING, "[StellarChat] Invalid database type '" + dbTypeStr + "'. Defaulting to JSON.");
            type = StorageType.JSON;
        }

        // Any type other than SQLITE gets the JSON store.
        if (type == StorageType.SQLITE) {
            this.database = new SQLiteDatabase();
        } else {
            this.database = new JsonDatabase();
        }

        database.initialize();
    }

    public void shutdown() {
        database.shutdown();
    }

    public void startPapiCacheTask() {
        MainConfig.PerformanceSettings perf = StellarChat.getInstance().getConfigManager().getMainConfig().performance;
        int interval = perf.papiCacheInterval;
        Set<String> placeholders = new HashSet<>();

        if (perf.cachedPlaceholders != null) {
            placeholders.addAll(perf.cachedPlaceholders);
        }

        ChannelsConfig channelsConfig = StellarChat.getInstance().getConfigManager().getChannelsConfig();
        if (channelsConfig != null && channelsConfig.channels != null) {
            // Collects every %placeholder% used in channel formats
            Pattern papiPattern = Pattern.compile("%([^%]+)%");
            for (ChatChannel channel : channelsConfig.channels.values()) {
                if (channel.getFormat() != null) {
                    Matcher m = papiPattern.matcher(channel.getFormat());
                    while (m.find()) {
                        placeholders.add("%" + m.group(1) + "%");
                    }
                }
            }
        }

        // No timer starts when there is nothing to cache or when the interval is zero or negative.
        // The interval serves as both the first delay and the period. The placeholder set is fixed
        // at this point, so later config changes need another call.
        if (!placeholders.isEmpty() && interval > 0) {
            StellarChat.getInstance().getScheduler().runAsyncTimer(() -> {
                PlaceholderAPIHook papi = StellarChat.getInstance().getPlaceholderAPIHook();
                // The hook is checked on each run, so the task idles while the hook is missing or
                // disabled instead of stopping.
                if (papi == null || !papi.isEnabled()) return;

                for (ChatUser user : users.values()) {
                    Player player = Bukkit.getPlayer(user.getUuid());
                    // Users whose player is not found or is offline keep their last cached values.
                    if (player == null || !player.isOnline()) continue;

                    for (String ph : placeholders) {
                        String parsed = papi.process(player, ph);
                        // A null result is stored as an empty string, so the cache never holds
                        // null.
                        user.getCachedPlaceholders().put(ph, parsed != null ? parsed : "");
                    }
                }
            }, interval, interval);
        }
    }

    public void addUser(Player player) {
        UUID uuid = player.getUniqueId();
        String playerName = player.getName();
        // The UUID and name are captured before going async, and the database read runs off the
        // main thread.
        StellarChat.getInstance().getScheduler().runAsync(() -> {
            ChatUser user = database.loadUser(uuid, playerName);
            StellarChat.getInstance().getScheduler().runSync(() -> {
                // A player who quit during the load is skipped, because removeUser found nothing
                // to remove and would never clean up this entry.
                if (player.isOnline()) {
                    users.put(uuid, user);
                    nameToUuid.put(player.getName().toLowerCase(), uuid);
                }
            });
        });
    }

    public void removeUser(Player player) {
        UUID uuid = player.getUniqueId();
        // If the load has not finished yet, nothing is removed or saved here, and the online check
        // in addUser drops the late result.
        ChatUser user = users.remove(uuid);
        nameToUuid.remove(player.getName().toLowerCase());
        if (user != null) {
            saveUser(user);
        }
    }

    public void saveUser(ChatUser user) {
        // Returns before the write finishes.
        StellarChat.getInstance().getScheduler().runAsync(() -> database.saveUser(user));
    }

    public void saveAll() {
        StellarChat.getInstance().getScheduler().runAsync(() -> database.saveAll(users.values()));
    }

    /**
     * Runs on the calling thread and returns only after the database write completes.
     */
    public void saveAllSync() {
        database.saveAll(users.values());
    }

    public ChatUser getUser(UUID uuid) {
        return users.get(uuid);
    }

    public ChatUser getUser(Player player) {
        return getUser(player.getUniqueId());
    }

    /**
     * A live view of the map's values rather than a copy, so it reflects later additions and
     * removals.
     */
    public Collection<ChatUser> getUsers() {
        return users.values();
    }

    public UUID getUuidByName(String lowerCaseName) {
        return nameToUuid.get(lowerCaseName);
    }

    /**
     * Returns the index itself, so changes made through it affect getUuidByName.
     */
    public Map<String, UUID> getNameToUuid() {
        return nameToUuid;
    }
}
