/*
 * Runs each case on its own Harness opened in try-with-resources, so every server starts with the
 * settings that case needs and is closed afterwards. Settings come either as a system property,
 * set before the Harness is built and cleared in finally so later servers start with defaults, or
 * as a replacement config file handed to the Harness.
 */
package dev.ua._klaidi4_.stellarchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/**
 * Cases that need a server started with other settings: no Vault, an old server version, and
 * sub-command alias settings.
 */
class SettingsTest {

    @Test
    void withoutVaultAPaidChannelIsNotSetUp() {
        // The property must be set before the Harness is created, because the server reads it
        // while starting.
        System.setProperty("standin.vault", "false");
        try (Harness h = new Harness("systems/channels.yml", ChannelChatTest.CHANNELS)) {
            h.join("Hank");
            h.run("chat Hank $anything");
            // With no economy present, the message aimed at the paid channel gets this error
            // instead of being sent.
            assertTrue(h.got("Hank", "Economy is not setup for this channel!"));
        } finally {
            System.clearProperty("standin.vault");
        }
    }

    @Test
    void anOldServerWarnsThatBubblesAreUnsupported() {
        // This version string marks the server as older than one with TextDisplay entities, so the
        // warning goes to the console instead of to a player.
        System.setProperty("standin.version", "1.17.1-R0.1-SNAPSHOT");
        try (Harness h = new Harness("systems/channels.yml", EventsTest.BUBBLES)) {
            h.join("Ivy");
            h.run("chat Ivy can you see me");
            assertTrue(h.got("CONSOLE", "does not support TextDisplay entities"));
        } finally {
            System.clearProperty("standin.version");
        }
    }

    @Test
    void aliasSettingsDecideWhatIsRegistered() {
        // Covers four cases: spy registers only its alias, ignoreall is disabled entirely, msg
        // lists pm twice and must still register, and msg has tab completion turned off.
        String commands = """
                aliases:
                  spy:
                    register_main_name: false
                    aliases: [peek]
                    enabled: true
                    tab: true
                  ignoreall:
                    register_main_name: true
                    aliases: []
                    enabled: false
                    tab: true
                  msg:
                    register_main_name: true
                    aliases: [pm, pm]
                    enabled: true
                    tab: false
                """;
        try (Harness h = new Harness("systems/commands.yml", commands)) {
            assertNotNull(h.server.getCommandMap().getCommand("peek"));
            assertNull(h.server.getCommandMap().getCommand("spy"));
            assertNull(h.server.getCommandMap().getCommand("ignoreall"));
            assertNotNull(h.server.getCommandMap().getCommand("pm"));
            assertNotNull(h.server.getCommandMap().getCommand("msg"));
            StandInPlayer dan = h.join("Dan");
            // Dan is made an operator so that permissions do not hide completions, and the empty
            // result on the next line comes from the tab setting alone.
            h.run("op Dan");
            assertEquals(List.of(), h.server.tab(dan, "/pm D"));
            // Completion through the sub-command form still works even though the tab setting
            // turns it off for the /pm command.
            assertEquals(List.of("Dan"), h.server.tab(dan, "/sc msg D"));
        }
    }
}
