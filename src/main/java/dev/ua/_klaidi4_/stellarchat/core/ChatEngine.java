/*
 * Runs each chat message through a fixed chain of processors: global rate limit, channel
 * resolution, permission, cooldown, economy, moderation, any added external processors, formatting
 * and finally delivery. process looks up the sender's loaded user on the calling thread. It then
 * does the mute check, the pipeline run and the last-message bookkeeping on an async task. The
 * mute flag is shared between whichever thread toggles it and those async tasks, and adding an
 * external processor rebuilds the whole chain.
 */
package dev.ua._klaidi4_.stellarchat.core;

import dev.ua._klaidi4_.stellarchat.api.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.api.pipeline.ChatProcessor;
import dev.ua._klaidi4_.stellarchat.api.pipeline.MessageContext;
import dev.ua._klaidi4_.stellarchat.config.ConfigManager;
import dev.ua._klaidi4_.stellarchat.core.pipeline.ChatPipeline;
import dev.ua._klaidi4_.stellarchat.core.pipeline.MessageContextImpl;
import dev.ua._klaidi4_.stellarchat.core.pipeline.processors.ChannelResolutionProcessor;
import dev.ua._klaidi4_.stellarchat.core.pipeline.processors.CooldownProcessor;
import dev.ua._klaidi4_.stellarchat.core.pipeline.processors.DeliveryProcessor;
import dev.ua._klaidi4_.stellarchat.core.pipeline.processors.EconomyProcessor;
import dev.ua._klaidi4_.stellarchat.core.pipeline.processors.FormatProcessor;
import dev.ua._klaidi4_.stellarchat.core.pipeline.processors.GlobalRateLimitProcessor;
import dev.ua._klaidi4_.stellarchat.core.pipeline.processors.ModerationProcessor;
import dev.ua._klaidi4_.stellarchat.core.pipeline.processors.PermissionProcessor;
import dev.ua._klaidi4_.stellarchat.integration.PlaceholderAPIHook;
import dev.ua._klaidi4_.stellarchat.integration.economy.EconomyManager;
import dev.ua._klaidi4_.stellarchat.scheduler.PlatformScheduler;
import dev.ua._klaidi4_.stellarchat.systems.SystemManager;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class ChatEngine {

    private final ConfigManager configManager;
    private final PlaceholderAPIHook papiHook;
    private final EconomyManager economyManager;
    private final SystemManager systemManager;
    private final UserManager userManager;
    private final PlatformScheduler scheduler;

    /**
     * Kept apart from the pipeline so each rebuild can re-insert these in the order they were
     * added.
     */
    private final List<ChatProcessor> externalProcessors = new ArrayList<>(4);
    private final ChatPipeline corePipeline = new ChatPipeline();

    /**
     * Volatile so that a toggle made on one thread is seen by async tasks that process has already
     * queued.
     */
    private volatile boolean chatMuted = false;

    public ChatEngine(ConfigManager configManager, PlaceholderAPIHook papiHook, EconomyManager economyManager, SystemManager systemManager, UserManager userManager, PlatformScheduler scheduler) {
        this.configManager = configManager;
        this.papiHook = papiHook;
        this.economyManager = economyManager;
        this.systemManager = systemManager;
        this.userManager = userManager;
        this.scheduler = scheduler;
        // Builds the chain right away so process works as soon as the engine exists.
        buildPipeline();
    }

    /**
     * Rebuilt from scratch, so externally added processors always sit after moderation and just
     * before formatting, where a change to the message text reaches the delivered line.
     */
    private void buildPipeline() {
        // Without this clear, each rebuild would append a second copy of every processor.
        corePipeline.getProcessors().clear();

        // Each rebuild creates new core processor instances, so anything held in the fields of the
        // previous instances does not carry over.
        corePipeline.addProcessor(new GlobalRateLimitProcessor(configManager));
        corePipeline.addProcessor(new ChannelResolutionProcessor(configManager));
        corePipeline.addProcessor(new PermissionProcessor(configManager));
        corePipeline.addProcessor(new CooldownProcessor(configManager));
        corePipeline.addProcessor(new EconomyProcessor(configManager, economyManager));
        corePipeline.addProcessor(new ModerationProcessor(configManager));

        for (ChatProcessor p : externalProcessors) corePipeline.addProcessor(p);

        corePipeline.addProcessor(new FormatProcessor(configManager, papiHook, systemManager, userManager));

        corePipeline.addProcessor(new DeliveryProcessor(configManager, userManager));
    }

    public void process(Player sender, String rawMessage, String forcedChannelId) {
        ChatUser user = userManager.getUser(sender.getUniqueId());
        // A sender with no loaded ChatUser, for example while UserManager is still loading their
        // data, has the message dropped with no reply.
        if (user == null) return;

        scheduler.runAsync(() -> {
            // The flag is read inside the task, so its value when the task runs, not when it was
            // queued, decides. Holders of stellarchat.bypass.mute are never blocked here.
            if (chatMuted && !sender.hasPermission("stellarchat.bypass.mute")) {
                Colorize.getBridge().player(sender).sendMessage(Colorize.parse(configManager.getMessagesConfig().chatIsMuted));
                return;
            }

            MessageContext context = new MessageContextImpl(sender, user, rawMessage, forcedChannelId);
            corePipeline.process(context);

            // Only messages the pipeline did not cancel update the user's last message and time.
            // The stored text comes from the context rather than from rawMessage.
            if (!context.isCancelled()) {
                user.setLastMessage(context.getStringMessage());
                user.setLastMessageTime(System.currentTimeMillis());
            }
        });
    }

    public boolean isChatMuted() {
        return chatMuted;
    }

    public void setChatMuted(boolean chatMuted) {
        this.chatMuted = chatMuted;
    }

    /**
     * Appends to the external list and rebuilds, so processors added later run after earlier ones
     * but still before formatting.
     */
    public void addExternalProcessor(ChatProcessor processor) {
        externalProcessors.add(processor);
        buildPipeline();
    }
}
