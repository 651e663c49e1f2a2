/*
 * Passes the name Grok and its configured key, model and URL to the shared chat-completions
 * request and reply handling.
 */
package dev.ua._klaidi4_.stellarchat.ai.providers;

import dev.ua._klaidi4_.stellarchat.config.files.AIConfig;

public class GrokProvider extends ChatCompletionsProvider {

    public GrokProvider(AIConfig.Providers.Grok config, int maxTokens, String systemPrompt) {
        super("Grok", config.apiKey, config.model, config.apiUrl, maxTokens, systemPrompt);
    }
}
