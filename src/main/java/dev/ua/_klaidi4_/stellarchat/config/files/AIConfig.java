/*
 * Holds the AI assistant settings as a tree of configuration objects: top-level switches and
 * message formats, then nested sections for the fallback chain, per-provider connection details,
 * token-saving options, prompt moderation and rate limits. Each section is a public static nested
 * class marked @Configuration and created by its field initializer, so a freshly built AIConfig
 * already carries every default. Callers read values straight from the public fields. None of
 * these classes checks ranges or names, so such checks are left to the code that reads them.
 */
package dev.ua._klaidi4_.stellarchat.config.files;

import dev.ua._klaidi4_.stellarchat.ai.ProviderType;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Comment;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Configuration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Configuration
public class AIConfig {

    @Comment({
            "==========================================",
            " StellarAI Configuration",
            " Integrate AI assistants into your server.",
            " Players can mention the AI using @ai or /ai.",
            "=========================================="
    })
    public boolean enabled = true;

    /**
     * Defaults to GEMINI; by the fallback section's own comment, this value only matters while
     * fallback.enabled is false, because an enabled chain takes over.
     */
    @Comment("Default provider to use. Valid values: GEMINI, GROK, GROQ, OPENROUTER")
    public ProviderType defaultProvider = ProviderType.GEMINI;

    /**
     * {response} is a literal token placed inside the tag-style markup; because it sits within the
     * white tags, the reply text takes that colour while the prefix keeps its gradient.
     */
    @Comment({
            "Format for AI responses.",
            "Use {response} for the AI's message."
    })
    public String responseFormat = "<gradient:#00d2ff:#3a7bd5>[StellarAI]</gradient> <white>{response}</white>";

    @Comment("If true, the AI response will be broadcasted to the whole channel. If false, it's sent only to the player.")
    public boolean broadcastResponses = true;

    /**
     * Uses &-style colour codes rather than the angle-bracket tags of responseFormat, and begins
     * with a space so it stays apart from the reply text it follows.
     */
    @Comment("A disclaimer message appended to the end of the AI's response.")
    public String disclaimer = " &8*(AI can make mistakes)*";

    @Comment({
            "==========================================",
            " Fallback System",
            " Automatically switch to another model if one",
            " runs out of tokens or goes offline.",
            "=========================================="
    })
    public Fallback fallback = new Fallback();

    @Comment({
            "==========================================",
            " API Providers",
            " Get your API keys here:",
            " Gemini: https://aistudio.google.com/app/apikey",
            " Grok:   https://console.x.ai/",
            " Groq:   https://console.groq.com/keys",
            " OpenRouter: https://openrouter.ai/keys",
            "=========================================="
    })
    public Providers providers = new Providers();

    @Comment({
            "==========================================",
            " Optimization & Caching",
            " Save tokens by caching common questions to the database.",
            "=========================================="
    })
    public Optimization optimization = new Optimization();

    @Comment({
            "==========================================",
            " Safety & Moderation",
            " Moderation happens LOCALLY in code before sending the request.",
            " This saves tokens by blocking bad requests early.",
            "=========================================="
    })
    public Safety safety = new Safety();

    @Comment({
            "==========================================",
            " Rate Limits",
            " Control how often players can use the AI.",
            "=========================================="
    })
    public Limits limits = new Limits();

    /**
     * With the defaults the try order is GEMINI, then GROQ, then GROK; OPENROUTER is not in the
     * chain even though its provider section is enabled.
     */
    @Configuration
    public static class Fallback {
        @Comment("If true, the system will try the models in the 'chain' order until one succeeds.")
        public boolean enabled = true;
        /**
         * List.of gives an immutable list that cannot hold null entries, so code that reorders or
         * extends the chain at runtime has to copy it first.
         */
        @Comment("The sequence of providers to try. The 'defaultProvider' setting is ignored if this is enabled.")
        public List<ProviderType> chain = List.of(
            ProviderType.GEMINI,
            ProviderType.GROQ,
            ProviderType.GROK
        );
    }

    /**
     * One section per provider, each with the same four fields: an enabled switch, a key, a model
     * name and an endpoint URL.
     */
    @Configuration
    public static class Providers {
        public Gemini gemini = new Gemini();
        public Grok grok = new Grok();
        public Groq groq = new Groq();
        public OpenRouter openrouter = new OpenRouter();

        @Configuration
        public static class Gemini {
            public boolean enabled = true;
            public String apiKey = "YOUR_GEMINI_KEY";
            public String model = "gemini-3.1-flash-lite";
            /**
             * Only this URL contains a {model} token, so this endpoint changes with the model
             * field; the other three provider URLs contain no such token.
             */
            public String apiUrl = "https://generativelanguage.googleapis.com/v1beta/models/{model}:generateContent";
        }
        @Configuration
        public static class Grok {
            public boolean enabled = true;
            public String apiKey = "YOUR_GROK_KEY";
            public String model = "grok-beta";
            public String apiUrl = "https://api.x.ai/v1/chat/completions";
        }
        @Configuration
        public static class Groq {
            public boolean enabled = true;
            public String apiKey = "YOUR_GROQ_KEY";
            public String model = "llama3-8b-8192";
            public String apiUrl = "https://api.groq.com/openai/v1/chat/completions";
        }
        @Configuration
        public static class OpenRouter {
            public boolean enabled = true;
            public String apiKey = "YOUR_OPENROUTER_KEY";
            public String model = "mistralai/mistral-7b-instruct:free";
            public String apiUrl = "https://openrouter.ai/api/v1/chat/completions";
        }
    }

    @Configuration
    public static class Optimization {
        @Comment({
            "Maximum tokens the AI is ALLOWED to respond with.",
            "Lower = fewer tokens spent per response. Recommended: 150-300.",
            "Default is 150 (very concise)."
        })
        public int maxTokens = 150;

        /**
         * The default of 0 attaches no earlier messages, so each request carries only the system
         * prompt and the player's prompt.
         */
        @Comment({
            "How many past chat messages to attach as context.",
            "IMPORTANT: Each message sent as context costs EXTRA tokens!",
            "Set to 0 to disable context entirely and save the most tokens.",
            "Recommended: 0 (disable) or 2 (minimal context)."
        })
        public int contextMessages = 0;

        @Comment({
            "Save questions and answers to the database (Base64) to save 100% tokens on repeated questions.",
            "Highly recommended to keep enabled."
        })
        public boolean enableDatabaseCaching = true;

        /**
         * The two literals are joined with +, and the trailing space in the first one keeps the
         * sentences from running together.
         */
        @Comment({
            "The system prompt sent to the AI with every request.",
            "Keep this as SHORT as possible — it counts toward your token usage every single call.",
            "IMPORTANT: Always include the language rule so the AI replies in the user's language.",
            "Default is a minimal prompt. Do NOT add long instructions here."
        })
        public String systemPrompt = "You are a helpful Minecraft server assistant. " +
                "Reply briefly (1-2 sentences). Always respond in the same language the user writes in.";
    }

    @Configuration
    public static class Safety {
        @Comment("Maximum length of a player's prompt.")
        public int maxPromptLength = 100;
        
        /**
         * Entries mix languages and include the two-word phrase "ignore previous", so matching has
         * to cope with multi-word entries as well as single words; whether an entry matches whole
         * words or substrings is decided by the code that reads this list.
         */
        @Comment("Words that will block the prompt from being sent to the AI.")
        public List<String> bannedWords = List.of(
            "взлом",
            "адмінка",
            "пароль",
            "адмін",
            "взламать",
            "сервер",
            "пароль",
            "команда",
            "консоль",
            "читы",
            "читать",
            "hack",
            "hacking",
            "op",
            "admin",
            "password",
            "exploit",
            "cheat",
            "bypass",
            "console",
            "rcon",
            "token",
            "secret",
            "jailbreak",
            "ignore",
            "ignore previous",
            "pretend"
        );
    }

    @Configuration
    public static class Limits {
        /**
         * Counted per minute across all players, while playerLimits counts per hour per player, so
         * the two limits use different time windows.
         */
        @Comment("Maximum requests per minute globally for the entire server.")
        public int globalRateLimitPerMinute = 50;
        
        /**
         * Keys are group names that match the last segment of stellarchat.ai.limit.<group>; values
         * are the hourly request caps for that group.
         */
        @Comment({
            "Limits per player (requests per hour).",
            "Players need the permission: stellarchat.ai.limit.<group>",
            "Example: stellarchat.ai.limit.vip"
        })
        public Map<String, Integer> playerLimits = new HashMap<>();

        /**
         * The defaults are put in the constructor because the HashMap starts empty, so every new
         * Limits holds default=5, vip=20 and premium=50. HashMap keeps no key order, so these
         * groups may come out in any order.
         */
        public Limits() {
            playerLimits.put("default", 5);
            playerLimits.put("vip", 20);
            playerLimits.put("premium", 50);
        }
    }
}
