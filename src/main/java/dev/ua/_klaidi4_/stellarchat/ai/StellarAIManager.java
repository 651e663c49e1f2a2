/*
 * Answers player questions through a configurable list of AI providers. Each request passes
 * moderation, an hourly per-player limit, a per-minute global limit and an optional database cache
 * before providers are tried in order. ask drives the pipeline, and tryProviders walks the
 * provider list asynchronously, logging each successful answer to a text file and caching it.
 * reload, also called once by the constructor, rebuilds the providers and starts or stops the
 * cache from the current AIConfig. Usage counters live only in memory.
 */
package dev.ua._klaidi4_.stellarchat.ai;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.ai.providers.GeminiProvider;
import dev.ua._klaidi4_.stellarchat.ai.providers.GrokProvider;
import dev.ua._klaidi4_.stellarchat.ai.providers.GroqProvider;
import dev.ua._klaidi4_.stellarchat.ai.providers.OpenRouterProvider;
import dev.ua._klaidi4_.stellarchat.config.files.AIConfig;
import dev.ua._klaidi4_.stellarchat.config.files.KnowledgeConfig;
import dev.ua._klaidi4_.stellarchat.config.files.MessagesConfig;
import dev.ua._klaidi4_.stellarchat.utils.Debug;
import dev.ua._klaidi4_.stellarchat.utils.DebugCategory;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.entity.Player;

public class StellarAIManager {

    /**
     * Rebuilt in reload, so every provider carries the maxTokens and system prompt of the latest
     * config.
     */
    private final Map<ProviderType, AIProvider> providers = new HashMap<>();
    private final AIResponseCache cache;
    private final AIModerationService moderationService;
    private AIConfig config;

    /**
     * Per-player request counts and the end time of each player's one-hour window, keyed by UUID.
     */
    private final Map<UUID, AtomicInteger> playerUsage = new ConcurrentHashMap<>();
    private final Map<UUID, Long> playerResetTimes = new ConcurrentHashMap<>();
    private final AtomicInteger globalUsageCount = new AtomicInteger(0);
    /**
     * Starts at 0 so the first global check always opens a new one-minute window.
     */
    private long globalResetTime = 0;

    public StellarAIManager() {
        this.cache = new AIResponseCache();
        this.config = StellarChat.getInstance().getConfigManager().getAiConfig();
        this.moderationService = new AIModerationService(config.safety);
        reload();
    }

    public void reload() {
        this.config = StellarChat.getInstance().getConfigManager().getAiConfig();
        String systemPrompt = config.optimization.systemPrompt;

        providers.clear();
        providers.put(ProviderType.GEMINI,
                new GeminiProvider(config.providers.gemini, config.optimization.maxTokens, systemPrompt));
        providers.put(ProviderType.GROK,
                new GrokProvider(config.providers.grok, config.optimization.maxTokens, systemPrompt));
        providers.put(ProviderType.GROQ,
                new GroqProvider(config.providers.groq, config.optimization.maxTokens, systemPrompt));
        providers.put(ProviderType.OPENROUTER, new OpenRouterProvider(config.providers.openrouter,
                config.optimization.maxTokens, systemPrompt));

        // With caching on, initialize replaces the pool even if one is open. With it off, the pool
        // is closed and cache reads and writes become no-ops.
        if (config.optimization.enableDatabaseCaching) {
            cache.initialize();
        } else {
            cache.shutdown();
        }
    }

    public void shutdown() {
        cache.shutdown();
    }

    public CompletableFuture<String> ask(AIContext context) {
        if (!config.enabled) {
            return CompletableFuture.completedFuture(null);
        }

        MessagesConfig msg = StellarChat.getInstance().getConfigManager().getMessagesConfig();

        // A blocked or over-limit request completes with a configured message string as its answer
        // instead of failing the future. Moderation runs first, so a rejected prompt uses no
        // quota.
        if (!moderationService.isSafe(context.getQuestion())) {
            return CompletableFuture.completedFuture(msg.aiModerationBlocked);
        }

        // The player count is raised before the global check, and both checks run before the
        // cache, so a cached answer or a global rejection still uses up player quota.
        if (!checkRateLimit(context.getPlayer())) {
            return CompletableFuture.completedFuture(msg.aiRateLimitPlayer);
        }
        if (!checkGlobalRateLimit()) {
            return CompletableFuture.completedFuture(msg.aiRateLimitGlobal);
        }

        if (config.optimization.enableDatabaseCaching) {
            CompletableFuture<String> cached = cache.getCachedResponse(context.getQuestion());
            if (cached != null) {
                try {
                    // Blocks the calling thread until the database lookup finishes; any exception
                    // is ignored and the request goes on to the providers.
                    String cachedResponse = cached.get();
                    if (cachedResponse != null) {
                        logRequest(context.getPlayer().getName(), context.getQuestion(), cachedResponse, "CACHE");
                        return CompletableFuture.completedFuture(cachedResponse);
                    }
                } catch (Exception ignored) {
                }
            }
        }

        // Kept so the cache key, the log entry and the restored context all use the question
        // without the knowledge text.
        String originalQuestion = context.getQuestion();

        KnowledgeConfig knowledge = StellarChat.getInstance().getConfigManager().getKnowledgeConfig();
        if (knowledge != null && knowledge.enabled && knowledge.facts != null && !knowledge.facts.isEmpty()) {
            StringBuilder extraContext = new StringBuilder();
            String lowerQuestion = originalQuestion.toLowerCase();
            for (Map.Entry<String, String> entry : knowledge.facts.entrySet()) {
                String[] triggers = entry.getKey().split(",");
                for (String trigger : triggers) {
                    if (lowerQuestion.contains(trigger.trim().toLowerCase())) {
                        extraContext.append("\n- ").append(entry.getValue());
                        break;
                    }
                }
            }

            if (extraContext.length() > 0) {
                context.setQuestion(originalQuestion + "\n\n[System Info for AI: " + extraContext.toString() + "\n]");
            }
        }

        // With fallback on, providers are tried in the configured chain order; otherwise only the
        // default provider is tried.
        List<ProviderType> providersToTry = config.fallback.enabled ? config.fallback.chain
                : List.of(config.defaultProvider);
        return tryProviders(context, originalQuestion, providersToTry, 0, msg).thenApply(response -> {
            // Restores the question so the caller's context no longer carries the appended
            // knowledge text.
            context.setQuestion(originalQuestion);
            return response;
        });
    }

    private CompletableFuture<String> tryProviders(AIContext context, String originalQuestion,
            List<ProviderType> providersToTry, int index, MessagesConfig msg) {
        // An empty list yields aiNotConfigured; reaching the end after at least one skipped or
        // failed entry yields aiApiError.
        if (index >= providersToTry.size()) {
            return CompletableFuture.completedFuture(index == 0 ? msg.aiNotConfigured : msg.aiApiError);
        }

        ProviderType type = providersToTry.get(index);
        AIProvider provider = providers.get(type);

        // Providers that are missing, unavailable or disabled in config are skipped without a
        // call.
        if (provider == null || !provider.isAvailable() || !isProviderEnabledInConfig(type)) {
            return tryProviders(context, originalQuestion, providersToTry, index + 1, msg);
        }

        return provider.ask(context).thenCompose(response -> {
            // These two sentinel strings from a provider mean the next entry is tried; any other
            // response is taken as the answer, logged and cached.
            if ("RATE_LIMIT_EXCEEDED".equals(response) || "API_ERROR".equals(response)) {
                return tryProviders(context, originalQuestion, providersToTry, index + 1, msg);
            }

            logRequest(context.getPlayer().getName(), originalQuestion, response, type.name());

            if (config.optimization.enableDatabaseCaching) {
                cache.saveToCache(originalQuestion, response);
            }
            return CompletableFuture.completedFuture(response);
        });
    }

    private boolean isProviderEnabledInConfig(ProviderType type) {
        return switch (type) {
            case GEMINI -> config.providers.gemini.enabled;
            case GROK -> config.providers.grok.enabled;
            case GROQ -> config.providers.groq.enabled;
            case OPENROUTER -> config.providers.openrouter.enabled;
        };
    }

    private boolean checkRateLimit(Player player) {
        if (player.hasPermission("stellarchat.ai.bypass"))
            return true;

        long now = System.currentTimeMillis();
        // The first request starts a one-hour window of 3,600,000 ms; once it has passed, the
        // count resets and a new hour starts.
        playerResetTimes.putIfAbsent(player.getUniqueId(), now + 3600000L);

        if (now > playerResetTimes.get(player.getUniqueId())) {
            playerUsage.put(player.getUniqueId(), new AtomicInteger(0));
            playerResetTimes.put(player.getUniqueId(), now + 3600000L);
        }

        // The limit is the "default" entry, or 5 when there is none, raised to the largest value
        // among the limit keys the player has permission for. With default 5 and vip 20, a player
        // holding stellarchat.ai.limit.vip gets 20.
        int max = config.limits.playerLimits.getOrDefault("default", 5);
        for (Map.Entry<String, Integer> entry : config.limits.playerLimits.entrySet()) {
            if (player.hasPermission("stellarchat.ai.limit." + entry.getKey()) && entry.getValue() > max) {
                max = entry.getValue();
            }
        }

        AtomicInteger usage = playerUsage.computeIfAbsent(player.getUniqueId(), k -> new AtomicInteger(0));
        if (usage.get() >= max)
            return false;

        usage.incrementAndGet();
        return true;
    }

    private boolean checkGlobalRateLimit() {
        long now = System.currentTimeMillis();
        // This is a fixed window: the count resets 60,000 ms after the window opened, not after
        // each request.
        if (now > globalResetTime) {
            globalUsageCount.set(0);
            globalResetTime = now + 60000L;
        }

        if (globalUsageCount.get() >= config.limits.globalRateLimitPerMinute)
            return false;
        globalUsageCount.incrementAndGet();
        return true;
    }

    private void logRequest(String playerName, String query, String response, String providerName) {
        // The write runs as an async task on the plugin scheduler, off the caller's thread, and
        // the logs folder is created on first use.
        StellarChat.getInstance().getScheduler().runAsync(() -> {
            File logDir = new File(StellarChat.getInstance().getDataFolder(), "logs");
            if (!logDir.exists())
                logDir.mkdirs();

            File logFile = new File(logDir, "ai-logs.txt");
            try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
                out.println("[" + LocalDateTime.now() + "] User: " + playerName + " (Model: " + providerName + ")");
                out.println("Q: " + query);
                out.println("A: " + response);
                out.println("---------------------------------------------------");
            } catch (Exception e) {
                Debug.debug(DebugCategory.ERROR, "Could not write to AI log: " + e.getMessage());
            }
        });
    }
}
