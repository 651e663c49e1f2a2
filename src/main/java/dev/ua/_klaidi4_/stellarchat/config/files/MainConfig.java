/*
 * Groups the top-level plugin settings: three flags plus nested sections for performance, storage
 * and cross-server sync. Each section is a static @Configuration class that its field creates
 * eagerly, so a default instance never holds a null section. Readers reach the values through the
 * public fields, such as performance.papiCacheInterval.
 */
package dev.ua._klaidi4_.stellarchat.config.files;

import dev.ua._klaidi4_.stellarchat.integration.crossserver.CrossServerProviderType;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Comment;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Configuration;

import java.util.Arrays;
import java.util.List;

@Configuration
public class MainConfig {

    @Comment("Enable debug mode.")
    public boolean debug = false;

    @Comment("Print chat messages to the server console.")
    public boolean logChatToConsole = true;

    @Comment("Check API version compatibility when loading addons.")
    public boolean checkAddonCompatibility = true;

    @Comment({
            "Performance settings.",
            "papi-cache-interval: How often (in ticks) to update cached placeholders for online players (20 ticks = 1 second).",
            "cached-placeholders: A list of PlaceholderAPI placeholders that will be cached in the background.",
            "Instead of querying them on every message (which causes lag), the plugin will use the cached value."
    })
    public PerformanceSettings performance = new PerformanceSettings();

    @Comment({
            "Database settings.",
            "type: Storage type. Available: JSON, SQLITE",
            "JSON stores data in plugins/StellarChat/userdata/ (like older versions).",
            "SQLITE stores data in plugins/StellarChat/database.db"
    })
    public DatabaseSettings database = new DatabaseSettings();

    @Comment({
            "Cross-Server Synchronization settings.",
            "provider: NONE, BUNGEECORD, REDIS (coming soon)",
            "server-name: Identifier of this server (used to prevent self-echo)"
    })
    public CrossServerSettings crossServer = new CrossServerSettings();

    @Configuration
    public static class PerformanceSettings {
        /**
         * This value is in ticks, so the default of 40 is a refresh every 2 seconds at 20 ticks
         * per second.
         */
        public int papiCacheInterval = 40;
        public int globalChatRateLimit = 30;
        /**
         * Arrays.asList gives a fixed-size list: set can replace an entry, but add or remove
         * throws UnsupportedOperationException. Each entry keeps the percent-sign delimiters that
         * placeholders are written with.
         */
        public List<String> cachedPlaceholders = Arrays.asList(
                "%vault_prefix%",
                "%vault_suffix%",
                "%luckperms_prefix%",
                "%luckperms_suffix%",
                "%player_displayname%"
        );
    }

    @Configuration
    public static class DatabaseSettings {
        /**
         * The storage type is a free string rather than an enum, so this class accepts values
         * other than JSON or SQLITE, and in any letter case.
         */
        public String type = "JSON";
    }

    @Configuration
    public static class CrossServerSettings {
        public CrossServerProviderType provider = CrossServerProviderType.NONE;
        /**
         * Every server that keeps the default shares the name "survival", so servers tell each
         * other apart only if each one is given its own value.
         */
        public String serverName = "survival";
    }
}
