/*
 * Passes the name Groq and its configured key, model and URL to the shared chat-completions
 * request and reply handling.
 */
package dev.ua._klaidi4_.stellarchat.ai.providers;

import dev.ua._klaidi4_.stellarchat.config.files.AIConfig;

public class GroqProvider extends ChatCompletionsProvider {

    public GroqProvider(AIConfig.Providers.Groq config, int maxTokens, String systemPrompt) {
        super("Groq", config.apiKey, config.model, config.apiUrl, maxTokens, systemPrompt);
    }
}
