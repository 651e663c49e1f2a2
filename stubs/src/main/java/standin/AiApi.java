// Stand-in for the AI providers' HTTP APIs (Gemini's generateContent and the OpenAI-style chat
// completions of Grok, Groq and OpenRouter), which cannot be reached here and whose models cannot be
// run. It accepts both request shapes on any path and answers in the matching reply shape with an
// answer computed from the request: it repeats the question it was asked. A key containing "429" or
// "500" gets that status, so the plug-in's fallback can be run.
// Run: java -cp stand-in-server.jar standin.AiApi [port]   (default 8089, loopback only)
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class AiApi {
    public final AtomicInteger requests = new AtomicInteger();
    private final HttpServer http;

    public AiApi(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        AiApi api = new AiApi(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("[ai-api] listening on http://127.0.0.1:" + api.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        requests.incrementAndGet();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String key = ex.getRequestHeaders().getFirst("x-goog-api-key");
        if (key == null) key = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
        System.out.println("[ai-api] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " key=" + key + " body=" + body);
        if (key.contains("429") || key.contains("500")) {
            reply(ex, key.contains("429") ? 429 : 500, "{\"error\":\"asked for by the key\"}");
            return;
        }
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        JsonObject out = new JsonObject();
        if (req.has("contents")) {
            JsonArray contents = req.getAsJsonArray("contents");
            JsonArray parts = contents.get(contents.size() - 1).getAsJsonObject().getAsJsonArray("parts");
            String answer = "You asked: " + parts.get(parts.size() - 1).getAsJsonObject().get("text").getAsString();
            JsonObject part = new JsonObject();
            part.addProperty("text", answer);
            JsonObject content = new JsonObject();
            content.add("parts", single(part));
            content.addProperty("role", "model");
            JsonObject candidate = new JsonObject();
            candidate.add("content", content);
            out.add("candidates", single(candidate));
        } else {
            JsonArray messages = req.getAsJsonArray("messages");
            String answer = "You asked: " + messages.get(messages.size() - 1).getAsJsonObject().get("content").getAsString();
            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            message.addProperty("content", answer);
            JsonObject choice = new JsonObject();
            choice.add("message", message);
            out.add("choices", single(choice));
        }
        reply(ex, 200, out.toString());
    }

    private static JsonArray single(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
