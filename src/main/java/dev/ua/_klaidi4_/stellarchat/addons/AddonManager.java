/*
 * Finds addon jars in the addons folder, checks each one's addon.yml and loads its main class.
 * loadAddons handles each file through loadAddon, which uses isCompatible for the optional API
 * version check. Addons that load successfully are kept in loadedAddons, the state that
 * disableAddons later walks and then empties.
 */
package dev.ua._klaidi4_.stellarchat.addons;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.api.StellarChatAddon;
import dev.ua._klaidi4_.stellarchat.api.StellarChatProvider;
import dev.ua._klaidi4_.stellarchat.utils.Debug;
import dev.ua._klaidi4_.stellarchat.utils.DebugCategory;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

public class AddonManager {

    private final StellarChat plugin;
    /**
     * Holds only addons whose onLoad and onEnable both returned normally, in load order.
     */
    private final List<StellarChatAddon> loadedAddons = new ArrayList<>();

    public AddonManager(StellarChat plugin) {
        this.plugin = plugin;
    }

    public void loadAddons() {
        File addonsFolder = plugin.getConfigManager().getAddonsFolder();
        // listFiles returns null when the folder is missing or unreadable, and the check below
        // treats that like an empty folder.
        File[] files = addonsFolder.listFiles((dir, name) -> name.endsWith(".jar"));

        if (files == null || files.length == 0)
            return;

        for (File file : files) {
            // Each jar is tried on its own, so an exception in one addon is logged and the loop
            // moves on to the next.
            try {
                loadAddon(file);
            } catch (Exception e) {
                Debug.debug(DebugCategory.ERROR, "Failed to load addon: " + file.getName());
                e.printStackTrace();
            }
        }
    }

    private void loadAddon(File file) throws Exception {
        JarFile jarFile = new JarFile(file);
        JarEntry addonYmlEntry = jarFile.getJarEntry("addon.yml");

        if (addonYmlEntry == null) {
            Debug.debug(DebugCategory.ERROR, "No addon.yml found in " + file.getName());
            jarFile.close();
            return;
        }

        InputStream in = jarFile.getInputStream(addonYmlEntry);
        YamlConfiguration addonConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(in));

        // Missing keys fall back: name to the jar file name, version to 1.0 and api-version to
        // 1.0.0; an absent depend gives an empty list.
        String addonName = addonConfig.getString("name", file.getName());
        String addonVersion = addonConfig.getString("version", "1.0");
        String mainClassPath = addonConfig.getString("main");
        String apiVersion = addonConfig.getString("api-version", "1.0.0");
        List<String> depends = addonConfig.getStringList("depend");

        String currentVersion = plugin.getDescription().getVersion();
        boolean checkEnabled = plugin.getConfigManager().getMainConfig().checkAddonCompatibility;

        // The checks run in a fixed order: API version, then dependencies, then the presence of
        // main. A jar that lacks main and also has a missing dependency therefore reports the
        // dependency.
        if (checkEnabled && !isCompatible(apiVersion, currentVersion)) {
            Debug.debug(DebugCategory.ERROR, "Cannot load addon " + addonName + ": requires API version " + apiVersion
                    + " but server has " + currentVersion);
            jarFile.close();
            return;
        }

        for (String depend : depends) {
            // Dependencies are matched against Bukkit plugin names, and the first missing one
            // stops the load.
            if (Bukkit.getPluginManager().getPlugin(depend) == null) {
                Debug.debug(DebugCategory.ERROR,
                        "Could not load addon " + addonName + " because required dependency '" + depend + "' is missing!");
                jarFile.close();
                return;
            }
        }

        if (mainClassPath == null) {
            Debug.debug(DebugCategory.ERROR, "No 'main' attribute found in addon.yml of " + file.getName());
            jarFile.close();
            return;
        }

        URL[] urls = { file.toURI().toURL() };
        // The plugin's class loader is the parent, so addon classes resolve the StellarChat API
        // types. On success this loader stays open so the addon can load further classes from its
        // jar.
        URLClassLoader classLoader = new URLClassLoader(urls, plugin.getClass().getClassLoader());

        Class<?> mainClass = Class.forName(mainClassPath, true, classLoader);
        if (!StellarChatAddon.class.isAssignableFrom(mainClass)) {
            Debug.debug(DebugCategory.ERROR,
                    "Main class " + mainClassPath + " in " + file.getName() + " does not implement StellarChatAddon!");
            classLoader.close();
            jarFile.close();
            return;
        }

        // Requires a no-argument constructor; onLoad is called before onEnable, which receives the
        // API instance from StellarChatProvider.
        StellarChatAddon addon = (StellarChatAddon) mainClass.getDeclaredConstructor().newInstance();
        addon.onLoad();
        addon.onEnable(StellarChatProvider.get());

        loadedAddons.add(addon);
        Debug.debug(DebugCategory.CONFIG, "Successfully loaded addon: " + addonName + " v" + addonVersion);

        jarFile.close();
    }

    public void disableAddons() {
        // Calls onDisable in load order; a failure in one addon is logged without stopping the
        // rest.
        for (StellarChatAddon addon : loadedAddons) {
            try {
                addon.onDisable();
            } catch (Exception e) {
                Debug.debug(DebugCategory.ERROR, "Error disabling addon!");
                e.printStackTrace();
            }
        }
        // Clearing lets a later loadAddons start from an empty list.
        loadedAddons.clear();
    }

    /**
     * Compares dotted versions numerically part by part, padding the shorter one with zeros, and
     * the first differing part decides. Required 1.2.0 against current 1.10 gives true because 10
     * > 2, while required 2.0 against 1.9.5 gives false at the first part, and equal versions give
     * true. A non-numeric part such as 1.0-SNAPSHOT throws NumberFormatException, which leaves
     * loadAddon and is logged by loadAddons.
     */
    private boolean isCompatible(String required, String current) {
        String[] reqParts = required.split("\\.");
        String[] curParts = current.split("\\.");

        for (int i = 0; i < Math.max(reqParts.length, curParts.length); i++) {
            int req = i < reqParts.length ? Integer.parseInt(reqParts[i]) : 0;
            int cur = i < curParts.length ? Integer.parseInt(curParts[i]) : 0;

            if (cur < req)
                return false;
            if (cur > req)
                return true;
        }
        return true;
    }
}
