/*
 * Each test builds its own harness on a temporary data folder and closes it, which deletes the
 * folder. The first test checks that every default file is written, that a top-level filter.yml is
 * moved under moderation/, that the chat listener, command and API service are registered, that
 * the scheduler drops finished tasks, and that users are saved on disable. The second restarts on
 * the same folder for the JSON and SQLITE backends and checks that a user's settings come back.
 * The third builds small addon jars and counts TestAddon's enables and disables, and the fourth
 * checks where debug lines go by category.
 */
package dev.ua._klaidi4_.stellarchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ua._klaidi4_.stellarchat.api.StellarChatAPI;
import dev.ua._klaidi4_.stellarchat.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.utils.Debug;
import dev.ua._klaidi4_.stellarchat.utils.DebugCategory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.StandInPlayer;

/**
 * Jobs 1, 16, 26 and 27: start and stop, user storage, addons and the debug log.
 */
class LifecycleTest {

    @Test
    void enableWritesEveryDefaultFileMovesOldOnesAndDisableSavesUsers() throws IOException {
        // A top-level filter.yml carrying a custom word shows that the move keeps its content
        // rather than writing a default filter.
        Harness h = new Harness("filter.yml", "blocked_words:\n- grumpkin\n");
        try {
            for (String f : List.of("config.yml", "messages.yml", "systems/channels.yml", "systems/commands.yml",
                    "systems/formatting.yml", "systems/tags.yml", "systems/tokens.yml", "events/deathmessages.yml",
                    "events/sessionmessages.yml", "events/advancementmessages.yml", "ai/ai.yml", "ai/knowledge.yml",
                    "moderation/filter.yml", "moderation/moderation.yml")) {
                assertTrue(Files.exists(h.dataFolder.resolve(f)), f);
            }
            assertFalse(Files.exists(h.dataFolder.resolve("filter.yml")));
            assertTrue(Files.readString(h.dataFolder.resolve("moderation/filter.yml")).contains("grumpkin"));
            assertTrue(Files.isDirectory(h.dataFolder.resolve("addons")));
            assertTrue(AsyncPlayerChatEvent.getHandlerList().getRegisteredListeners().length > 0);
            assertNotNull(h.server.getCommandMap().getCommand("stellarchat"));
            assertNotNull(Bukkit.getServer().getServicesManager().getRegistration(StellarChatAPI.class));

            // Past 512 tracked tasks, those that have run are let go.
            for (int i = 0; i < 600; i++) h.plugin.getScheduler().runAsync(() -> { });
            h.run("wait 1");
            // One more task after the others have run lets finished tasks be dropped, so the
            // tracked set falls below 512.
            h.plugin.getScheduler().runAsync(() -> { });
            assertTrue(((Set<?>) Harness.field(h.plugin.getScheduler(), "activeTasks")).size() < 512);

            StandInPlayer alice = h.join("Alice");
            h.plugin.getUserManager().getUser(alice).setSpyEnabled(true);
            // stop() disables the plugin, which writes Alice to userdata/<uuid>.json with
            // spyEnabled true, but keeps the folder until close().
            h.stop();
            assertTrue(Files.readString(h.dataFolder.resolve("userdata/" + alice.getUniqueId() + ".json")).contains("\"spyEnabled\": true"));
        } finally {
            h.close();
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"JSON", "SQLITE"})
    void usersSurviveARestartInBothBackends(String type) {
        String config = "database:\n  type: " + type + "\n";
        Harness first = new Harness("config.yml", config);
        StandInPlayer alice = first.join("Alice");
        StandInPlayer bob = first.join("Bob");
        ChatUser user = first.plugin.getUserManager().getUser(alice);
        user.getIgnoredPlayers().add(bob.getUniqueId());
        user.setIgnoringAll(true);
        user.setActiveChannel("global");
        first.stop();
        // Only the SQLITE backend creates database.db.
        assertEquals(type.equals("SQLITE"), Files.exists(first.dataFolder.resolve("database.db")));

        // The second harness starts on the first one's folder, as a restart would, and its close()
        // deletes the folder for both.
        try (Harness second = new Harness(first.dataFolder)) {
            StandInPlayer again = second.join("Alice");
            ChatUser loaded = second.plugin.getUserManager().getUser(again);
            assertTrue(loaded.getIgnoredPlayers().contains(bob.getUniqueId()));
            assertTrue(loaded.isIgnoringAll());
            assertEquals("global", loaded.getActiveChannel());
        }
    }

    @Test
    void addonsLoadWithTheApiAndIncompatibleOnesAreRefused() throws IOException {
        // The counters are static and shared, so they are reset before this test's addons load.
        TestAddon.ENABLED.set(0);
        TestAddon.DISABLED.set(0);
        Path folder = Files.createTempDirectory("stellarchat");
        String main = "main: " + TestAddon.class.getName() + "\n";
        // The six jars differ in api-version, dependency and main class; only two are expected to
        // enable, and the same two to disable on stop.
        addon(folder, "good", "name: Good\napi-version: 1.0.0\n" + main);
        addon(folder, "older", "name: Older\napi-version: 0.9.5\n" + main);
        addon(folder, "newer", "name: Newer\napi-version: 1.1\n" + main);
        addon(folder, "needs", "name: Needs\ndepend: [NoSuchPlugin]\n" + main);
        addon(folder, "badmain", "name: Bad\nmain: java.lang.String\n");
        addon(folder, "nomain", "name: NoMain\n");

        Harness h = new Harness(folder);
        try {
            assertEquals(2, TestAddon.ENABLED.get());
            h.stop();
            assertEquals(2, TestAddon.DISABLED.get());
        } finally {
            h.close();
        }
    }

    private static void addon(Path folder, String name, String yml) throws IOException {
        // Each jar holds only addon.yml; the main class named in it is loaded from the test
        // classpath.
        File jar = folder.resolve("addons/" + name + ".jar").toFile();
        jar.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("addon.yml"));
            out.write(yml.getBytes());
            out.closeEntry();
        }
    }

    @Test
    void debugLogGoesToAFileAndToTheConsoleByCategory() throws IOException {
        try (Harness h = new Harness()) {
            // With debug off, a WARNING line reaches the console but a CHAT line does not; once
            // debug is on, CHAT lines reach it too.
            Debug.debug(DebugCategory.WARNING, "warned-here");
            Debug.debug(DebugCategory.CHAT, "quiet-chat-line");
            assertTrue(h.got("CONSOLE", "[WARNING] warned-here"));
            assertFalse(h.got("CONSOLE", "quiet-chat-line"));

            h.plugin.getConfigManager().getMainConfig().debug = true;
            Debug.debug(DebugCategory.CHAT, "loud-chat-line");
            assertTrue(h.got("CONSOLE", "[CHAT] loud-chat-line"));

            // The debug_*.log file records both categories whether or not debug is on.
            try (Stream<Path> logs = Files.list(h.dataFolder.resolve("logs"))) {
                Path log = logs.filter(p -> p.getFileName().toString().matches("debug_.*\\.log")).findFirst().orElseThrow();
                String text = Files.readString(log);
                assertTrue(text.contains("[CHAT] quiet-chat-line"));
                assertTrue(text.contains("[WARNING] warned-here"));
            }
        }
    }
}
