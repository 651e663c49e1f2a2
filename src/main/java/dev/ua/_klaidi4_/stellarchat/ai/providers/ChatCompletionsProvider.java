/*
 * Builds chat-completions requests and reads their replies. HttpAIProvider.ask sends what request
 * returns and hands the parsed JSON reply to answer, so each subclass supplies only a name and its
 * config values.
 */
package dev.ua._klaidi4_.stellarchat.ai.providers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.ua._klaidi4_.stellarchat.ai.AIContext;

import java.net.URI;
import java.net.http.HttpRequest;

/**
 * The OpenAI-style chat-completions API that Grok, Groq and OpenRouter all speak.
 */
public abstract class ChatCompletionsProvider extends HttpAIProvider {

    protected ChatCompletionsProvider(String name, String apiKey, String model, String apiUrl, int maxTokens, String systemPrompt) {
        super(name, apiKey, model, apiUrl, maxTokens, systemPrompt);
    }

    @Override
    protected HttpRequest.Builder request(AIContext context) {
        // The order is the system prompt, then each recent message as a user turn, then the
        // question last. With null recent messages only two entries are sent.
        JsonArray messages = new JsonArray();
        messages.add(message("system", systemPrompt));
        if (context.getRecentMessages() != null) {
            for (String line : context.getRecentMessages()) messages.add(message("user", line));
        }
        messages.add(message("user", context.getQuestion()));

        JsonObject body = new JsonObject();
        body.addProperty("model", model);
        body.addProperty("max_tokens", maxTokens);
        body.add("messages", messages);

        // Content-Type and the 30-second timeout are added later by ask, not here.
        return HttpRequest.newBuilder(URI.create(apiUrl))
                .header("Authorization", "Bearer " + apiKey)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
    }

    @Override
    protected String answer(JsonObject reply) {
        // Reads choices[0].message.content. A reply without these fields throws inside thenApply,
        // and the exceptionally step in ask turns that into "API_ERROR".
        return reply.getAsJsonArray("choices").get(0).getAsJsonObject()
                .getAsJsonObject("message").get("content").getAsString();
    }

    private static JsonObject message(String role, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("role", role);
        message.addProperty("content", content);
        return message;
    }
}
