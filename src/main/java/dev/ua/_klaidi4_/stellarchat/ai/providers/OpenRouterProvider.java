/*
 * Passes the name OpenRouter and its configured key, model and URL to the shared chat-completions
 * request and reply handling.
 */
package dev.ua._klaidi4_.stellarchat.ai.providers;

import dev.ua._klaidi4_.stellarchat.config.files.AIConfig;

public class OpenRouterProvider extends ChatCompletionsProvider {

    public OpenRouterProvider(AIConfig.Providers.OpenRouter config, int maxTokens, String systemPrompt) {
        super("OpenRouter", config.apiKey, config.model, config.apiUrl, maxTokens, systemPrompt);
    }
}
