/*
 * Boots and stops the chat plugin on a Bukkit server. onEnable builds the components in dependency
 * order: configuration, the logging and colour helpers, scheduler, placeholder and economy hooks,
 * chat systems, users, the version-specific bubble handler, then AI and the chat engine. After
 * those come listeners, commands, the cross-server and Discord bridges, the public API and finally
 * addons. Most constructors take earlier components as arguments, so moving a line up can hand one
 * of them a null. The components live in fields exposed through Lombok getters and reached through
 * the static instance, and onDisable releases them behind null checks, so it also copes with an
 * onEnable that stopped partway.
 */
package dev.ua._klaidi4_.stellarchat;

import dev.ua._klaidi4_.stellarchat.addons.AddonManager;
import dev.ua._klaidi4_.stellarchat.ai.StellarAIManager;
import dev.ua._klaidi4_.stellarchat.api.StellarChatAPI;
import dev.ua._klaidi4_.stellarchat.api.StellarChatProvider;
import dev.ua._klaidi4_.stellarchat.api.impl.StellarChatAPIImpl;
import dev.ua._klaidi4_.stellarchat.command.DynamicCommandManager;
import dev.ua._klaidi4_.stellarchat.command.framework.MainCommand;
import dev.ua._klaidi4_.stellarchat.command.impl.AICommand;
import dev.ua._klaidi4_.stellarchat.command.impl.BroadcastCommand;
import dev.ua._klaidi4_.stellarchat.command.impl.CrossBroadcastCommand;
import dev.ua._klaidi4_.stellarchat.command.impl.HelpCommand;
import dev.ua._klaidi4_.stellarchat.command.impl.IgnoreAllCommand;
import dev.ua._klaidi4_.stellarchat.command.impl.IgnoreCommand;
import dev.ua._klaidi4_.stellarchat.command.impl.MsgCommand;
import dev.ua._klaidi4_.stellarchat.command.impl.ReloadCommand;
import dev.ua._klaidi4_.stellarchat.command.impl.ReplyCommand;
import dev.ua._klaidi4_.stellarchat.command.impl.SpyCommand;
import dev.ua._klaidi4_.stellarchat.command.impl.ToggleChatCommand;
import dev.ua._klaidi4_.stellarchat.config.ConfigManager;
import dev.ua._klaidi4_.stellarchat.config.files.MainConfig;
import dev.ua._klaidi4_.stellarchat.core.ChatEngine;
import dev.ua._klaidi4_.stellarchat.core.UserManager;
import dev.ua._klaidi4_.stellarchat.core.pipeline.processors.AIProcessor;
import dev.ua._klaidi4_.stellarchat.integration.PlaceholderAPIHook;
import dev.ua._klaidi4_.stellarchat.integration.crossserver.BungeeCordProvider;
import dev.ua._klaidi4_.stellarchat.integration.crossserver.CrossServerProvider;
import dev.ua._klaidi4_.stellarchat.integration.discord.DiscordSRVProvider;
import dev.ua._klaidi4_.stellarchat.integration.economy.EconomyManager;
import dev.ua._klaidi4_.stellarchat.listener.AdvancementListener;
import dev.ua._klaidi4_.stellarchat.listener.ChatListener;
import dev.ua._klaidi4_.stellarchat.listener.DeathMessageListener;
import dev.ua._klaidi4_.stellarchat.listener.SessionListener;
import dev.ua._klaidi4_.stellarchat.listener.TabCompleteListener;
import dev.ua._klaidi4_.stellarchat.nms.NMSHandler;
import dev.ua._klaidi4_.stellarchat.scheduler.BukkitSchedulerImpl;
import dev.ua._klaidi4_.stellarchat.scheduler.PlatformScheduler;
import dev.ua._klaidi4_.stellarchat.systems.SystemManager;
import dev.ua._klaidi4_.stellarchat.systems.chatbubbles.ChatBubbleManager;
import dev.ua._klaidi4_.stellarchat.systems.customtags.CustomTagsSystem;
import dev.ua._klaidi4_.stellarchat.systems.livetokens.LiveTokenSystem;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;
import dev.ua._klaidi4_.stellarchat.utils.Debug;

import java.util.Map;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class the server loads. onEnable creates every component in the order they read each other,
 * and onDisable takes them down again.
 */
@Getter
public class StellarChat extends JavaPlugin {

    /**
     * Assigned as the very first statement of onEnable, so it is already set while any component
     * constructed there runs. Lombok makes this getter static, as getInstance().
     */
    @Getter
    private static StellarChat instance;

    /**
     * Minecraft versions mapped onto the packages under nms/.
     */
    private static final Map<String, String> NMS_PACKAGES = Map.ofEntries(
            Map.entry("1.16.4", "v1_16_R3"), Map.entry("1.16.5", "v1_16_R3"),
            Map.entry("1.17", "v1_17_R1"), Map.entry("1.17.1", "v1_17_R1"),
            Map.entry("1.18", "v1_18_R1"), Map.entry("1.18.1", "v1_18_R1"), Map.entry("1.18.2", "v1_18_R2"),
            Map.entry("1.19", "v1_19_R1"), Map.entry("1.19.1", "v1_19_R1"), Map.entry("1.19.2", "v1_19_R1"),
            Map.entry("1.19.3", "v1_19_R2"), Map.entry("1.19.4", "v1_19_R3"),
            Map.entry("1.20", "v1_20_R1"), Map.entry("1.20.1", "v1_20_R1"), Map.entry("1.20.2", "v1_20_R2"),
            Map.entry("1.20.3", "v1_20_R3"), Map.entry("1.20.4", "v1_20_R3"),
            Map.entry("1.20.5", "v1_20_R4"), Map.entry("1.20.6", "v1_20_R4"),
            Map.entry("1.21", "v1_21_R1"), Map.entry("1.21.1", "v1_21_R1"),
            Map.entry("1.21.2", "v1_21_R2"), Map.entry("1.21.3", "v1_21_R2"), Map.entry("1.21.4", "v1_21_R3"),
            Map.entry("26.1", "v26_1_R1"), Map.entry("26.2", "v26_2_R1"));

    private ConfigManager configManager;
    private PlatformScheduler scheduler;
    private PlaceholderAPIHook placeholderAPIHook;
    private EconomyManager economyManager;
    private SystemManager systemManager;
    private UserManager userManager;
    /**
     * Null when loadNmsHandler finds no package for the running version or cannot instantiate the
     * handler.
     */
    private NMSHandler nmsHandler;
    private ChatBubbleManager chatBubbleManager;
    private StellarAIManager aiManager;
    private ChatEngine chatEngine;
    private MainCommand mainCommand;
    /**
     * Stays null unless the configured cross-server provider is BUNGEECORD.
     */
    private CrossServerProvider crossServerProvider;
    /**
     * Set only if DiscordSRV is loaded and already enabled when this plugin enables.
     */
    private DiscordSRVProvider discordSrvProvider;
    private AddonManager addonManager;

    @Override
    public void onEnable() {
        instance = this;

        // Created before everything else because the systems, the chat engine and the cross-server
        // switch below receive it as an argument or read from it.
        configManager = new ConfigManager(this);
        Debug.init(this);
        // The bridge must exist before the first message is sent.
        Colorize.init(this);
        // Passed to ChatEngine below; onDisable cancels its tasks only after the other components
        // have shut down.
        scheduler = new BukkitSchedulerImpl(this);
        placeholderAPIHook = new PlaceholderAPIHook(this);
        economyManager = new EconomyManager(this);

        // Both systems are registered before the SystemManager is handed to ChatEngine.
        systemManager = new SystemManager();
        systemManager.register(new CustomTagsSystem(configManager, placeholderAPIHook));
        systemManager.register(new LiveTokenSystem(configManager, placeholderAPIHook));

        userManager = new UserManager();
        userManager.startPapiCacheTask();
        // Players already online after a reload get their users back.
        Bukkit.getOnlinePlayers().forEach(userManager::addUser);

        nmsHandler = loadNmsHandler();
        chatBubbleManager = new ChatBubbleManager();

        // One AI manager serves both the chat pipeline, through AIProcessor, and the /ai command.
        aiManager = new StellarAIManager();
        chatEngine = new ChatEngine(configManager, placeholderAPIHook, economyManager, systemManager, userManager, scheduler);
        chatEngine.addExternalProcessor(new AIProcessor(aiManager));
        getCommand("ai").setExecutor(new AICommand(aiManager));

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new ChatListener(userManager, chatEngine), this);
        pm.registerEvents(new SessionListener(this, userManager), this);
        pm.registerEvents(new DeathMessageListener(this), this);
        pm.registerEvents(new AdvancementListener(this), this);
        // Paper's tab-complete event does not exist on Spigot, where registering it would fail.
        try {
            // This only probes for the Paper class; on Spigot the ClassNotFoundException skips the
            // listener without logging anything.
            Class.forName("com.destroystokyo.paper.event.server.AsyncTabCompleteEvent");
            pm.registerEvents(new TabCompleteListener(this), this);
        } catch (ClassNotFoundException ignored) {
        }

        // MainCommand's LinkedHashMap keeps this registration order, which is the order
        // getSubCommands and tab completion return the sub-commands in.
        mainCommand = new MainCommand(this);
        mainCommand.register(new HelpCommand(this));
        mainCommand.register(new ReloadCommand(this));
        mainCommand.register(new ToggleChatCommand(this));
        mainCommand.register(new MsgCommand(this));
        mainCommand.register(new ReplyCommand(this));
        mainCommand.register(new IgnoreCommand(this));
        mainCommand.register(new IgnoreAllCommand(this));
        mainCommand.register(new BroadcastCommand(this));
        mainCommand.register(new CrossBroadcastCommand(this));
        mainCommand.register(new SpyCommand(this));
        // Runs after all ten register calls, so the root aliases it adds reach a fully populated
        // MainCommand.
        new DynamicCommandManager(this).registerCommands(mainCommand);

        MainConfig.CrossServerSettings cross = configManager.getMainConfig().crossServer;
        // Only BUNGEECORD creates and initialises a provider. REDIS logs a warning and any other
        // value does nothing, and both leave crossServerProvider null.
        switch (cross.provider) {
            case BUNGEECORD -> {
                crossServerProvider = new BungeeCordProvider(this, cross.serverName);
                crossServerProvider.init();
            }
            case REDIS -> getLogger().warning("Cross-server provider REDIS is not available yet; cross-server chat stays off.");
            default -> {
            }
        }

        Plugin discordSrv = pm.getPlugin("DiscordSRV");
        // Both presence and isEnabled are checked, so a DiscordSRV that is loaded but not yet
        // enabled at this point gets no bridge.
        if (discordSrv != null && discordSrv.isEnabled()) {
            discordSrvProvider = new DiscordSRVProvider(this);
        }

        StellarChatAPIImpl api = new StellarChatAPIImpl(this);
        // The same API object goes into the static StellarChatProvider and into the Bukkit
        // ServicesManager, so both lookups return one instance.
        StellarChatProvider.register(api);
        getServer().getServicesManager().register(StellarChatAPI.class, api, this, ServicePriority.Normal);

        // Last, so addons get a working API.
        addonManager = new AddonManager(this);
        addonManager.loadAddons();
    }

    @Override
    public void onDisable() {
        // Addons are disabled first, while the components they call are still running, which
        // mirrors their last place in onEnable.
        if (addonManager != null) addonManager.disableAddons();
        if (chatBubbleManager != null) chatBubbleManager.cleanup();
        if (userManager != null) {
            // The save runs on the calling thread, before userManager shuts down and before
            // scheduler.cancelAll below, so it does not depend on scheduled tasks.
            userManager.saveAllSync();
            userManager.shutdown();
        }
        if (aiManager != null) aiManager.shutdown();
        if (crossServerProvider != null) crossServerProvider.shutdown();
        if (discordSrvProvider != null) discordSrvProvider.shutdown();
        if (scheduler != null) scheduler.cancelAll();
        // Colorize and Debug are static helpers and are closed last, so every shutdown step above
        // still finds them open.
        Colorize.close();
        Debug.shutdown();
    }

    /**
     * Null for a version with no package, which leaves bubbles off.
     */
    private NMSHandler loadNmsHandler() {
        // Bukkit versions carry a build suffix after a dash. For "1.20.4-R0.1-SNAPSHOT" the split
        // keeps "1.20.4", which NMS_PACKAGES maps to "v1_20_R3".
        String version = Bukkit.getBukkitVersion().split("-")[0];
        String pkg = NMS_PACKAGES.get(version);
        // A version absent from the map gives null here, and no reflective load is attempted.
        if (pkg == null) {
            getLogger().warning("Server version " + version + " is not supported by chat bubbles; they stay off.");
            return null;
        }
        try {
            // The class name is the nms package plus pkg plus NMSHandlerImpl, for example
            // nms.v1_20_R3.NMSHandlerImpl, created through its no-argument constructor. Any
            // reflective failure is logged and yields null, the same as an unknown version.
            return (NMSHandler) Class.forName("dev.ua._klaidi4_.stellarchat.nms." + pkg + ".NMSHandlerImpl")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            getLogger().warning("Could not load the chat bubble handler " + pkg + ": " + e);
            return null;
        }
    }
}
