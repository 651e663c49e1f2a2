/*
 * Runs chat and commands against one shared server built from CHANNELS, with Alice, Bob and Carol
 * joined at x 0, 10 and 500, and checks what each player and the console received. The static
 * listener records every ChannelSwitchEvent, so a test can read the latest switch. Every test in
 * the class uses the same players, so tests that change ignore lists, the rate limit, the global
 * mute or spy mode undo the change in a finally block.
 */
package dev.ua._klaidi4_.stellarchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ua._klaidi4_.stellarchat.api.events.ChannelSwitchEvent;
import dev.ua._klaidi4_.stellarchat.model.ChatUser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/**
 * Jobs 2, 3, 4, 5 and 12: channel delivery, channel commands, channel rules, paid channels and
 * social spy.
 */
class ChannelChatTest extends SharedServer {

    /**
     * local reaches 50, and radius -1 makes a channel server-wide. When symbols overlap, priority
     * decides the channel. staff stacks permission, world, length and cooldown rules, and trade
     * charges 5.0 through Vault after a confirmation.
     */
    static final String CHANNELS = """
            channels:
              local:
                format: "[L] %player_name%: {message}"
                radius: 50
                sound: ENTITY_ITEM_PICKUP
                commands: [l]
              global:
                format: "[G] %player_name%: {message}"
                prefix: Global
                radius: -1
                symbol: "!"
                priority: 10
                commands: [g]
              loud:
                format: "[LOUD] %player_name%: {message}"
                radius: -1
                symbol: "!!"
                priority: 20
              staff:
                format: "[S] %player_name%: {message}"
                radius: -1
                symbol: "#"
                permission: stellarchat.channel.staff
                worlds: [world]
                message_length: 20
                cooldown: 3
              trade:
                format: "[T] %player_name%: {message}"
                radius: -1
                symbol: "$"
                cost: 5.0
                cost_type: VAULT
                bypass_cost_permission: stellarchat.bypass.trade
                require_confirmation: true
                confirmation_time: 10
              shout:
                format: "[SHOUT] %player_name%: {message}"
                radius: -1
                commands: [shout]
                toggle_by_command: false
            """;

    /**
     * Copy-on-write, so reading the list never clashes with the listener adding to it; the last
     * element is the newest switch.
     */
    static final List<ChannelSwitchEvent> switches = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() {
        h = new Harness("systems/channels.yml", CHANNELS);
        h.join("Alice", "world", "0", "64", "0");
        h.join("Bob", "world", "10", "64", "0");
        h.join("Carol", "world", "500", "64", "0");
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(ChannelSwitchEvent e) {
                switches.add(e);
            }
        }, h.plugin);
    }

    @Test
    void localReachesTheRadiusAndSymbolsRouteToTheirChannel() {
        h.run("chat Alice hello local");
        assertTrue(h.got("Alice", "[L] Alice: hello local"));
        assertTrue(h.got("Bob", "[L] Alice: hello local"));
        // Carol at 500 is outside local's radius of 50, while Bob at 10 is inside it.
        assertFalse(h.got("Carol", "hello local"));
        assertTrue(h.got("CONSOLE", "[L] Alice: hello local"));
        assertTrue(h.got("Bob", "(hears ENTITY_ITEM_PICKUP"));

        h.run("chat Alice !hello all");
        assertTrue(h.got("Carol", "[G] Alice: hello all"));
        // "!!" has the higher priority, so it wins over "!".
        h.run("chat Alice !!very loud");
        assertTrue(h.got("Carol", "[LOUD] Alice: very loud"));
    }

    @Test
    void aLonelySpeakerIsToldAndIgnoringReceiversGetNothing() {
        h.run("chat Carol anyone there");
        // Nobody is within 50 of Carol, so her local message reaches no one and only she gets the
        // notice.
        assertTrue(h.got("Carol", "Nobody heard you..."));
        assertFalse(h.got("Alice", "Nobody heard you..."));

        ChatUser bob = h.plugin.getUserManager().getUser(h.server.player("Bob"));
        bob.getIgnoredPlayers().add(h.server.player("Alice").getUniqueId());
        try {
            // The global symbol is used so that Carol, out of local range, shows the message went
            // out, while Bob, who ignores Alice, gets nothing.
            h.run("chat Alice !can bob hear");
            assertTrue(h.got("Carol", "can bob hear"));
            assertFalse(h.got("Bob", "can bob hear"));
        } finally {
            bob.getIgnoredPlayers().clear();
        }
    }

    @Test
    void channelCommandsToggleSpeakAndRefuse() {
        h.run("cmd Bob g");
        assertTrue(h.got("Bob", "Your active channel has been changed to Global."));
        assertEquals("global", switches.get(switches.size() - 1).getToChannel());
        h.run("chat Bob via toggle");
        assertTrue(h.got("Carol", "[G] Bob: via toggle"));
        // The same command again toggles Bob back to local.
        h.run("cmd Bob g");
        assertEquals("local", h.plugin.getUserManager().getUser(h.server.player("Bob")).getActiveChannel());

        h.run("cmd Bob g straight to global");
        assertTrue(h.got("Carol", "[G] Bob: straight to global"));
        h.run("cmd Bob shout");
        // shout has toggle_by_command false, so without a message it only shows its usage.
        assertTrue(h.got("Bob", "Usage: /shout <message>"));
        h.run("g from console");
        // Run from the console rather than as a player, so the command refuses.
        assertTrue(h.got("CONSOLE", "Only players can use this command."));
    }

    @Test
    void channelPermissionWorldLengthAndCooldownAreEnforced() {
        // The checks are met in order: permission, then world, then length, then cooldown, and
        // each is reached only after the one before is granted or fixed.
        h.run("chat Bob #secret");
        assertTrue(h.got("Bob", "You do not have permission to use this channel."));
        h.run("perm Bob stellarchat.channel.staff true", "tp Bob nether 0 64 0", "chat Bob #from nether");
        assertTrue(h.got("Bob", "You cannot use this channel in your current world."));
        // The text after # is 38 characters long, over the limit of 20.
        h.run("tp Bob world 10 64 0", "chat Bob #this message is far too long for staff");
        assertTrue(h.got("Bob", "Your message is too long! (Max: 20 characters)"));
        h.run("chat Bob #first");
        assertTrue(h.got("Alice", "[S] Bob: first"));
        // Sent right after the first, inside the 3 second cooldown, so it is refused and not
        // delivered.
        h.run("chat Bob #second");
        assertTrue(h.got("Bob", "You must wait 3s before speaking in this channel again."));
        assertFalse(h.got("Alice", "second"));
    }

    @Test
    void globalRateLimitAndGlobalMute() {
        // With a limit of 0, any message counts as over the limit.
        h.plugin.getConfigManager().getMainConfig().performance.globalChatRateLimit = 0;
        try {
            h.run("chat Bob !over the limit");
            assertTrue(h.got("Bob", "Chat is currently overloaded! Please wait a moment."));
        } finally {
            h.plugin.getConfigManager().getMainConfig().performance.globalChatRateLimit = 30;
        }

        // Sent from the console; the same command in the finally block lifts the mute again.
        h.run("sc togglechat");
        try {
            assertTrue(h.got("Bob", "The chat has been globally muted by an administrator!"));
            h.run("chat Bob !while muted");
            assertTrue(h.got("Bob", "You cannot speak because the chat is currently muted."));
            assertFalse(h.got("Carol", "while muted"));
        } finally {
            h.run("sc togglechat");
        }
    }

    @Test
    void paidChannelsChargeAfterConfirmation() {
        StandInPlayer dave = h.join("Dave");
        // Dave starts with 12, and his first trade message only asks for confirmation and is not
        // delivered.
        h.run("balance Dave 12", "chat Dave $buying a sword");
        assertTrue(h.got("Dave", "You are about to spend 5.0. Type your message again within 10s to confirm!"));
        assertFalse(h.got("Carol", "buying a sword"));
        // Repeating the same text confirms it, so the message is delivered and 5.0 is taken: 12 -
        // 5 = 7.
        h.run("chat Dave $buying a sword");
        assertTrue(h.got("Carol", "[T] Dave: buying a sword"));
        assertEquals(7.0, h.server.economy.getBalance(dave));

        h.join("Eve");
        h.run("balance Eve 3", "chat Eve $cheap talk");
        // Eve's 3 is below the cost of 5, so she is refused instead of being asked to confirm.
        assertTrue(h.got("Eve", "You need 5.0 to send a message in this channel."));

        h.join("Frank");
        // Frank has no balance set, yet with the bypass permission a single send gets through,
        // with no charge and no confirmation step.
        h.run("perm Frank stellarchat.bypass.trade true", "chat Frank $free for me");
        assertTrue(h.got("Carol", "[T] Frank: free for me"));
    }

    @Test
    void anExpiredConfirmationAsksAgain() {
        StandInPlayer gus = h.join("Gus");
        h.run("balance Gus 20");
        ChatUser user = h.plugin.getUserManager().getUser(gus);
        // The pending message dates from 11 000 ms ago, past the 10 s confirmation_time, so the
        // send counts as a first attempt again and the balance stays at 20.
        user.setPendingMessage("late again", System.currentTimeMillis() - 11_000);
        h.run("chat Gus $late again");
        assertTrue(h.got("Gus", "You are about to spend"));
        assertEquals(20.0, h.server.economy.getBalance(gus));
    }

    @Test
    void spiesSeeRangedMessagesFromOutOfRange() {
        // Alice is made an operator and turns spy on with a command; the same command in the
        // finally block turns it off.
        h.run("op Alice", "cmd Alice sc spy");
        try {
            assertTrue(h.got("Alice", "Spy mode enabled."));
            h.run("chat Carol far away talk");
            // Alice is 500 from Carol, well outside local's 50, yet she sees the line marked
            // [Spy]; Bob, 490 away, gets nothing.
            assertTrue(h.got("Alice", "[Spy] [L] Carol: far away talk"));
            assertFalse(h.got("Bob", "far away talk"));
        } finally {
            h.run("cmd Alice sc spy");
        }
    }
}
