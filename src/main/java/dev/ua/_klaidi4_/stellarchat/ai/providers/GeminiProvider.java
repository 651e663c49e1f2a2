/*
 * Builds generateContent requests and reads their replies for HttpAIProvider.ask, which sends the
 * request and passes the parsed reply to answer.
 */
package dev.ua._klaidi4_.stellarchat.ai.providers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.ua._klaidi4_.stellarchat.ai.AIContext;
import dev.ua._klaidi4_.stellarchat.config.files.AIConfig;

import java.net.URI;
import java.net.http.HttpRequest;

/**
 * Google's generateContent API: the key in x-goog-api-key, {model} in the URL.
 */
public class GeminiProvider extends HttpAIProvider {

    public GeminiProvider(AIConfig.Providers.Gemini config, int maxTokens, String systemPrompt) {
        super("Gemini", config.apiKey, config.model, config.apiUrl, maxTokens, systemPrompt);
    }

    @Override
    protected HttpRequest.Builder request(AIContext context) {
        JsonObject body = new JsonObject();
        // Unlike the chat-completions body, contents holds one user turn built from the question
        // alone. The system prompt travels separately in systemInstruction.
        body.add("systemInstruction", parts(systemPrompt));

        JsonObject question = parts(context.getQuestion());
        question.addProperty("role", "user");
        JsonArray contents = new JsonArray();
        contents.add(question);
        body.add("contents", contents);

        JsonObject generation = new JsonObject();
        generation.addProperty("maxOutputTokens", maxTokens);
        body.add("generationConfig", generation);

        // Every {model} in the configured URL is replaced with the model name, and the key goes in
        // a header rather than in the URL.
        return HttpRequest.newBuilder(URI.create(apiUrl.replace("{model}", model)))
                .header("x-goog-api-key", apiKey)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
    }

    @Override
    protected String answer(JsonObject reply) {
        // Reads candidates[0].content.parts[0].text. A missing field throws inside thenApply, and
        // ask then reports "API_ERROR".
        return reply.getAsJsonArray("candidates").get(0).getAsJsonObject()
                .getAsJsonObject("content").getAsJsonArray("parts").get(0).getAsJsonObject()
                .get("text").getAsString();
    }

    /**
     * Wraps text as {"parts":[{"text":...}]}, the shape used for both systemInstruction and the
     * question turn.
     */
    private static JsonObject parts(String text) {
        JsonObject part = new JsonObject();
        part.addProperty("text", text);
        JsonArray parts = new JsonArray();
        parts.add(part);
        JsonObject holder = new JsonObject();
        holder.add("parts", parts);
        return holder;
    }
}
