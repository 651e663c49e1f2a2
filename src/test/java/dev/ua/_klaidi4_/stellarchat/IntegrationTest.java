/*
 * Runs three independent tests, each with its own harness that is closed at the end. The AI test
 * points three providers at an AiApi on a free loopback port and checks answers in chat and by
 * command, the answer cache, blocked words, a per-player limit, fallback after the first
 * provider's port is closed, and the message shown when no provider answers. The relay test opens
 * its own server socket, passes its address through the standin.relay system property, reads the
 * length-prefixed frames the plugin sends and writes Forward frames back. The last test checks
 * that channel messages reach the console bridge and that bridge messages reach players.
 */
package dev.ua._klaidi4_.stellarchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ua._klaidi4_.stellarchat.libs.hikari.HikariDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import standin.AiApi;

/**
 * Jobs 17, 22 and 23: the AI assistant against the stand-in AI API, cross-server chat through a
 * relay this test plays, and the DiscordSRV bridge.
 */
class IntegrationTest {

    /**
     * Every URL and socket here uses the loopback address, so nothing leaves the machine.
     */
    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

    /**
     * Builds ai.yml with three providers that share one key; the first takes the URL given, which
     * may contain {model}, and the other two use different paths on the AiApi port.
     */
    private static String aiConfig(int port, String geminiUrl, String key) {
        String base = "http://" + LOOPBACK + ":" + port;
        return "providers:\n"
                + "  gemini:\n    api_key: " + key + "\n    api_url: " + geminiUrl + "\n"
                + "  groq:\n    api_key: " + key + "\n    api_url: " + base + "/openai/v1/chat/completions\n"
                + "  grok:\n    api_key: " + key + "\n    api_url: " + base + "/v1/chat/completions\n";
    }

    @Test
    void aiAnswersInChatAndByCommandWithCacheLimitsAndFallback() throws IOException {
        // Port 0 lets AiApi choose a free port, which port() then reports.
        AiApi api = new AiApi(0);
        String gemini = "http://" + LOOPBACK + ":" + api.port() + "/v1beta/models/{model}:generateContent";
        try (Harness h = new Harness("ai/ai.yml", aiConfig(api.port(), gemini, "test-key"))) {
            for (String name : new String[]{"Alice", "Bob", "Carol"}) {
                h.join(name);
                h.run("perm " + name + " stellarchat.ai.use");
            }
            // A chat line starting with "@ai" shows the asker a notice at once, echoes the
            // question to other players and answers later, so the later checks poll with await.
            h.run("chat Alice @ai what is the ip");
            assertTrue(h.got("Alice", "Thinking about your question..."));
            assertTrue(Harness.await(() -> h.got("Bob", "[StellarAI] You asked: what is the ip")));
            assertTrue(Harness.await(() -> h.got("Alice", "Our server IP is mc.samplenetwork.example.")));
            assertTrue(h.got("Alice", "*(AI can make mistakes)*"));

            h.clear();
            // By command the answer goes only to the asker, and the question is written to the AI
            // log.
            h.run("cmd Alice ai hello there");
            assertTrue(Harness.await(() -> h.got("Alice", "You asked: hello there")));
            assertFalse(h.got("Bob", "hello there"));
            assertTrue(Harness.await(() -> log(h).contains("Q: hello there")));
            // The request count is saved; "Hello there!" differs only in case and punctuation, so
            // it is answered from the cache, the count stays the same and the log names CACHE as
            // the model.
            int requests = api.requests.get();
            h.clear();
            h.run("cmd Alice ai Hello there!");
            assertTrue(Harness.await(() -> h.got("Alice", "You asked: hello there")));
            assertEquals(requests, api.requests.get());
            assertTrue(Harness.await(() -> log(h).contains("(Model: CACHE)")));

            h.run("cmd Alice ai how to hack the server");
            assertTrue(Harness.await(() -> h.got("Alice", "Your question contains blocked words or is too long.")));

            // Six requests in a row from Carol go past her limit.
            for (int i = 0; i < 6; i++) h.run("cmd Carol ai limit check");
            assertTrue(Harness.await(() -> h.got("Carol", "You have reached your AI request limit.")));

            // A server socket is opened and closed only to learn a loopback port with nothing
            // listening, so the first provider's connection fails.
            int closed;
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                closed = s.getLocalPort();
            }
            h.write("ai/ai.yml", aiConfig(api.port(), "http://" + LOOPBACK + ":" + closed + "/x/{model}", "test-key"));
            // The cache's pool is read through two private fields before the reload, so the check
            // after it can see that the old pool was closed.
            HikariDataSource cachePool = (HikariDataSource) Harness.field(Harness.field(h.plugin.getAiManager(), "cache"), "dataSource");
            // The reload picks up the rewritten ai.yml; the first provider fails, and the log
            // shows the answer came from the second.
            h.run("sc reload", "cmd Bob ai fallback please");
            assertTrue(cachePool.isClosed());
            assertTrue(Harness.await(() -> h.got("Bob", "You asked: fallback please")));
            assertTrue(Harness.await(() -> log(h).contains("(Model: GROQ)")));

            // With this key for every provider, no provider answers, and Bob gets the unavailable
            // message.
            h.write("ai/ai.yml", aiConfig(api.port(), gemini, "key-500"));
            h.run("sc reload", "cmd Bob ai nobody answers");
            assertTrue(Harness.await(() -> h.got("Bob", "The model is temporarily unavailable")));
        } finally {
            // The AiApi is stopped in finally so its port is freed even when an assertion fails.
            api.stop();
        }
    }

    /**
     * Returns an empty string while the log file does not exist yet, so await keeps polling.
     */
    private static String log(Harness h) {
        try {
            return Files.readString(h.dataFolder.resolve("logs/ai-logs.txt"));
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    void crossServerChatAndBroadcastGoThroughTheRelay() throws IOException {
        // The "global" channel uses the "!" prefix and has cross-server sending turned on.
        String channels = "channels:\n  global:\n    format: \"[G] %player_name%: {message}\"\n    radius: -1\n"
                + "    symbol: \"!\"\n    cross_server:\n      enabled: true\n";
        try (ServerSocket relay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The property is set before the harness starts so the plugin connects to this socket
            // at start-up; it is cleared in finally for the other tests.
            System.setProperty("standin.relay", LOOPBACK + ":" + relay.getLocalPort());
            try (Harness h = new Harness("config.yml", "cross_server:\n  provider: BUNGEECORD\n  server_name: alpha\n",
                    "systems/channels.yml", channels); Socket server = relay.accept()) {
                // A ten-second read timeout makes a missing frame fail the test instead of hanging
                // it.
                server.setSoTimeout(10_000);
                DataInputStream in = new DataInputStream(server.getInputStream());
                DataOutputStream out = new DataOutputStream(server.getOutputStream());
                h.join("Alice");

                h.run("chat Alice !over the network");
                // Each frame holds "Forward", the target "ALL", the sub-channel, the payload
                // length, then origin server, channel, an id that is skipped, and the text.
                DataInputStream sent = frame(in);
                assertEquals("Forward", sent.readUTF());
                assertEquals("ALL", sent.readUTF());
                assertEquals("StellarChat", sent.readUTF());
                sent.readShort();
                assertEquals("alpha", sent.readUTF());
                assertEquals("global", sent.readUTF());
                sent.readUTF();
                assertTrue(sent.readUTF().contains("over the network"));

                // A frame from "beta" is shown to Alice, while one whose origin is this server's
                // own name "alpha" is dropped as an echo.
                forward(out, "beta", "global", "<gold>[beta] Zed: hi from beta");
                forward(out, "alpha", "global", "own echo");
                assertTrue(Harness.await(() -> h.got("Alice", "[beta] Zed: hi from beta")));
                assertFalse(h.got("Alice", "own echo"));

                // The broadcast is shown locally with a "[Network]" prefix and sent on; after the
                // three header strings, the length and the origin, its channel field reads
                // "BROADCAST".
                h.run("sc crossbroadcast network news");
                assertTrue(h.got("Alice", "[Network] network news"));
                DataInputStream broadcast = frame(in);
                for (int i = 0; i < 3; i++) broadcast.readUTF();
                broadcast.readShort();
                broadcast.readUTF();
                assertEquals("BROADCAST", broadcast.readUTF());
            } finally {
                System.clearProperty("standin.relay");
            }
        }
    }

    /**
     * Reads an int length, then blocks until exactly that many bytes arrive, and returns them as a
     * stream for field-by-field reads.
     */
    private static DataInputStream frame(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /** What a proxy delivers for Forward: sub-channel, payload length, payload. */
    private static void forward(DataOutputStream out, String origin, String channel, String text) throws IOException {
        // The payload mirrors what the plugin sends (origin, channel, a random id, text); it is
        // wrapped with the sub-channel and a short length, then framed with an int length as
        // frame() expects.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(payload);
        p.writeUTF(origin);
        p.writeUTF(channel);
        p.writeUTF(UUID.randomUUID().toString());
        p.writeUTF(text);
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(msg);
        m.writeUTF("StellarChat");
        m.writeShort(payload.size());
        m.write(payload.toByteArray());
        out.writeInt(msg.size());
        out.write(msg.toByteArray());
        out.flush();
    }

    @Test
    void discordSrvCarriesChannelMessagesBothWays() {
        // Default files are used; "!" sends to "global", whose lines reach the console as bridge
        // output, and the "discord" console command delivers a message into that channel.
        try (Harness h = new Harness()) {
            h.join("Alice");
            h.run("chat Alice !to the discord");
            assertTrue(Harness.await(() -> h.got("CONSOLE", "[Discord #global] Alice >> [G] Alice » to the discord")));
            h.run("discord global Dan hello from discord");
            assertTrue(h.got("Alice", "[Discord] Dan » hello from discord"));
        }
    }
}
