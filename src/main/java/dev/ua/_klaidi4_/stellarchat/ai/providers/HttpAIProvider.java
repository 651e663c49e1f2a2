package dev.ua._klaidi4_.stellarchat.ai.providers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.ua._klaidi4_.stellarchat.ai.AIContext;
import dev.ua._klaidi4_.stellarchat.ai.AIProvider;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

/**
 * One HTTP request per question, sent off the server thread. HTTP 429 completes with
 * "RATE_LIMIT_EXCEEDED" and any other failure with "API_ERROR", which make StellarAIManager try
 * the next provider.
 */
public abstract class HttpAIProvider implements AIProvider {

    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private final String name;
    protected final String apiKey;
    protected final String model;
    protected final String apiUrl;
    protected final int maxTokens;
    protected final String systemPrompt;

    protected HttpAIProvider(String name, String apiKey, String model, String apiUrl, int maxTokens, String systemPrompt) {
        this.name = name;
        this.apiKey = apiKey;
        this.model = model;
        this.apiUrl = apiUrl;
        this.maxTokens = maxTokens;
        this.systemPrompt = systemPrompt;
    }

    /**
     * The request for this API, with its URL, key header and JSON body.
     */
    protected abstract HttpRequest.Builder request(AIContext context);

    /**
     * The answer text read from the API's reply.
     */
    protected abstract String answer(JsonObject reply);

    @Override
    public CompletableFuture<String> ask(AIContext context) {
        try {
            HttpRequest request = request(context)
                    .timeout(Duration.ofSeconds(30))
                    .header("Content-Type", "application/json")
                    .build();
            return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenApply(response -> {
                        if (response.statusCode() == 429) return "RATE_LIMIT_EXCEEDED";
                        if (response.statusCode() / 100 != 2) return "API_ERROR";
                        return answer(JsonParser.parseString(response.body()).getAsJsonObject());
                    })
                    .exceptionally(e -> "API_ERROR");
        } catch (RuntimeException e) {
            return CompletableFuture.completedFuture("API_ERROR");
        }
    }

    /**
     * False while the key is empty or still the shipped YOUR_..._KEY placeholder.
     */
    @Override
    public boolean isAvailable() {
        return apiKey != null && !apiKey.isBlank() && !(apiKey.startsWith("YOUR_") && apiKey.endsWith("_KEY"));
    }

    @Override
    public String getName() {
        return name;
    }
}
