/*
 * Checks private messaging, ignoring and the main command by running commands as three players who
 * hold the basic command nodes but not reload or broadcast. The tests share one server, so each
 * test undoes the ignore settings and permissions it changes. One test rewrites config files and
 * reloads before it checks the registered aliases and tab completion.
 */
package dev.ua._klaidi4_.stellarchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/**
 * Jobs 13, 14 and 15: private messages, ignoring, and the main command with its root aliases.
 */
class CommandsTest extends SharedServer {

    @BeforeAll
    static void start() {
        h = new Harness();
        for (String name : List.of("Alice", "Bob", "Carol")) {
            h.join(name);
            // The reload and broadcast nodes are not in this list, and the refusals in the main
            // command test rely on that.
            for (String node : List.of("command", "command.help", "command.msg", "command.reply", "command.ignore", "command.ignoreall")) {
                h.run("perm " + name + " stellarchat." + node);
            }
        }
    }

    @Test
    void privateMessagesAndRepliesRespectIgnoreSettings() {
        h.run("cmd Alice tell Bob psst");
        assertTrue(h.got("Alice", "[You -> Bob] psst"));
        assertTrue(h.got("Bob", "[Alice -> You] psst"));
        h.run("cmd Bob r got it");
        assertTrue(h.got("Alice", "[Bob -> You] got it"));
        h.run("cmd Bob r <red>back");
        // The tag is delivered as literal text, not turned into red.
        assertTrue(h.got("Alice", "[Bob -> You] <red>back"));
        h.run("cmd Carol r nobody");
        // Carol has neither sent nor received a message, so she has no reply target.
        assertTrue(h.got("Carol", "You have no one to reply to."));
        h.run("cmd Alice m Alice me");
        assertTrue(h.got("Alice", "You cannot send a private message to yourself."));

        h.run("cmd Bob ignoreall");
        try {
            h.run("cmd Alice w Bob hello?");
            assertTrue(h.got("Alice", "This player is currently ignoring all private messages."));
            // Ignoring everyone also stops Bob from sending messages of his own.
            h.run("cmd Bob msg Alice still me");
            assertTrue(h.got("Bob", "You cannot send messages while ignoring everyone."));
            h.run("perm Alice stellarchat.bypass.ignore", "cmd Alice msg Bob important");
            assertTrue(h.got("Bob", "[Alice -> You] important"));
        } finally {
            // Both toggles are undone even if an assertion fails, so later tests see the default
            // settings.
            h.run("cmd Bob ignoreall", "perm Alice stellarchat.bypass.ignore false");
        }
    }

    @Test
    void ignoreTogglesAndIsSaved() throws Exception {
        StandInPlayer carol = h.server.player("Carol");
        StandInPlayer bob = h.server.player("Bob");
        h.run("cmd Carol ignore Bob");
        assertTrue(h.got("Carol", "You are now ignoring Bob."));
        h.run("cmd Bob msg Carol hi");
        assertTrue(h.got("Bob", "This player is ignoring you."));
        // The ignore list reaches Carol's user file later, so the test polls for Bob's UUID
        // instead of checking once.
        assertTrue(Harness.await(() -> read(carol).contains(bob.getUniqueId().toString())));

        h.run("cmd Carol ignore Bob");
        assertTrue(h.got("Carol", "You are no longer ignoring Bob."));
        h.run("cmd Carol ignore Carol");
        assertTrue(h.got("Carol", "You cannot ignore yourself."));
        h.run("cmd Carol ignoreall");
        assertTrue(Harness.await(() -> read(carol).contains("\"ignoringAll\": true")));
        // Ignoring all private messages leaves channel chat alone.
        h.run("chat Alice still heard");
        assertTrue(h.got("Carol", "still heard"));
        h.run("cmd Carol ignoreall");
    }

    private static String read(StandInPlayer p) {
        try {
            // A missing or unreadable file reads as empty, so the await keeps polling instead of
            // failing.
            return Files.readString(h.dataFolder.resolve("userdata/" + p.getUniqueId() + ".json"));
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    void mainCommandHelpUnknownPermissionsBroadcastAndReload() {
        h.run("cmd Alice sc");
        assertTrue(h.got("Alice", "=== StellarChat Commands ==="));
        assertTrue(h.got("Alice", "/stellarchat msg <player> <message> - Send a private message"));
        // Alice lacks the reload node, so help leaves that line out.
        assertFalse(h.got("Alice", "/stellarchat reload"));
        h.run("cmd Alice schat nope");
        assertTrue(h.got("Alice", "Unknown subcommand. Type /schat help for a list of commands."));
        h.run("cmd Alice sc reload");
        assertTrue(h.got("Alice", "You do not have permission to do this!"));
        h.run("cmd Alice bc hello");
        assertTrue(h.got("Alice", "You do not have permission to do this!"));

        // Run from the console, which may broadcast; the line reaches both players and the
        // console.
        h.run("bc server restart");
        assertTrue(h.got("Bob", "[Broadcast] server restart"));
        assertTrue(h.got("CONSOLE", "[Broadcast] server restart"));

        h.write("messages.yml", "reload_success: <green>Fresh config!</green>\n");
        // Renames the main command to chatx and gives reload two new aliases; the channels file
        // makes global need chat.global and stop toggling.
        h.write("systems/commands.yml", "main_command_name: chatx\naliases:\n  reload:\n    aliases: [screload, scr2]\n    enabled: true\n");
        h.write("systems/channels.yml", "channels:\n  local: {}\n  global:\n    toggle_by_command: false\n    permission: chat.global\n");
        h.run("sc reload");
        assertTrue(h.got("CONSOLE", "Fresh config!"));
        h.run("chatx help", "scr2", "cmd Bob g");
        // Two lines: one from sc reload and one from the scr2 alias after the reload.
        assertEquals(2, h.lines("CONSOLE").stream().filter(l -> l.contains("Fresh config!")).count());
        assertTrue(h.got("CONSOLE", "=== StellarChat Commands ==="));
        assertTrue(h.got("Bob", "You do not have permission to do this!"));
        h.run("perm Bob chat.global", "cmd Bob g");
        // With the permission granted but toggling turned off, g without a message only shows its
        // usage.
        assertTrue(h.got("Bob", "Usage: /g <message>"));

        for (String alias : List.of("tell", "w", "m", "r", "bc", "schelp", "screload", "tchat", "cbc", "socialspy",
                "msg", "reply", "ignore", "ignoreall", "broadcast", "crossbroadcast", "spy", "togglechat", "sc", "schat")) {
            assertNotNull(h.server.getCommandMap().getCommand(alias), alias);
        }
        StandInPlayer alice = h.server.player("Alice");
        // Only subcommands Alice has permission for are offered, so reload is absent.
        assertEquals(List.of("help", "msg", "reply", "ignore", "ignoreall"), h.server.tab(alice, "/sc "));
        // Only online names that start with B are offered.
        assertEquals(List.of("Bob"), h.server.tab(alice, "/msg B"));
    }
}
