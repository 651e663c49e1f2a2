/*
 * Drives join, quit, death and advancement events, chat bubbles, PlaceholderAPI and the public API
 * against one shared server, and checks what Alice, Bob and the console receive. BUBBLES makes
 * local server-wide, with bubbles that keep two lines for a duration of 20; the bubble test times
 * its waits against these numbers. The static listener lets a test rewrite or cancel a
 * PlayerChatChannelEvent through the rewrite field. Several assertions accept either of two
 * wordings for the same message.
 */
package dev.ua._klaidi4_.stellarchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ua._klaidi4_.stellarchat.api.StellarChatAPI;
import dev.ua._klaidi4_.stellarchat.api.StellarChatProvider;
import dev.ua._klaidi4_.stellarchat.api.events.PlayerChatChannelEvent;
import dev.ua._klaidi4_.stellarchat.api.model.ChatChannel;
import dev.ua._klaidi4_.stellarchat.api.model.InteractiveFormat;
import dev.ua._klaidi4_.stellarchat.config.files.ChannelsConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/**
 * Jobs 18 to 21, 24 and 25: join, quit, death and advancement messages, chat bubbles, the
 * PlaceholderAPI expansion and the public API.
 */
class EventsTest extends SharedServer {

    static final String BUBBLES = """
            channels:
              local:
                format: "%player_name%: {message}"
                radius: -1
                chat_bubbles:
                  enabled: true
                  duration: 20
                  max_count: 2
            """;

    /**
     * Set by the test and read in the listener: null leaves events alone, an empty string cancels
     * them and any other text replaces the message; it is volatile so the listener sees each
     * change.
     */
    static volatile String rewrite;

    @BeforeAll
    static void start() {
        h = new Harness("systems/channels.yml", BUBBLES);
        h.join("Alice", "world", "0", "64", "0");
        h.join("Bob", "world", "5", "64", "0");
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(PlayerChatChannelEvent e) {
                if (rewrite == null) return;
                if (rewrite.isEmpty()) e.setCancelled(true);
                else e.setMessage(rewrite);
            }
        }, h.plugin);
    }

    @Test
    void joinAndQuitMessagesFollowPermissionTiers() {
        h.join("Plain");
        // Either wording is accepted, but the built-in game text must not appear.
        assertTrue(h.got("Bob", "Plain joined the server.") || h.got("Bob", "Plain hopped into the server."));
        assertFalse(h.got("Bob", "Plain joined the game"));
        h.run("quit Plain");
        assertTrue(h.got("Bob", "Plain left the server.") || h.got("Bob", "Plain disconnected."));
        assertFalse(h.got("Bob", "Plain left the game"));

        // Vip holds both quit tiers: the quit line uses the admin one, while the join line uses
        // the VIP one.
        h.run("join Vip", "perm Vip stellarchat.join.vip", "perm Vip stellarchat.quit.vip",
                "perm Vip stellarchat.quit.admin", "quit Vip", "join Vip");
        assertTrue(h.got("Bob", "[VIP] Vip joined the game!"));
        assertTrue(h.got("Bob", "[ADMIN] Vip left the game!"));
    }

    @Test
    void deathMessagesByKillerCauseAndDefault() {
        // The killer's held item names the weapon in the line.
        h.run("hold Alice hand DIAMOND_SWORD", "die Bob ENTITY_ATTACK Alice");
        assertTrue(h.got("Alice", "Bob was slain by Alice using diamond sword.") || h.got("Alice", "Bob got destroyed by Alice with diamond sword."));
        // An arrow shot by Alice makes her the killer, with the bow in her hand as the weapon.
        h.run("hold Alice hand BOW", "die Bob PROJECTILE Alice ARROW");
        assertTrue(h.got("Alice", "Bob was slain by Alice using bow.") || h.got("Alice", "Bob got destroyed by Alice with bow."));
        // A zombie killer has its own line, with no weapon in it.
        h.run("die Bob ENTITY_ATTACK ZOMBIE");
        assertTrue(h.got("Alice", "Bob was eaten by a Zombie."));
        h.run("die Bob FALL");
        assertTrue(h.got("Alice", "Bob fell from a high place.") || h.got("Alice", "Bob tripped and fell."));
        // After the clear, the spider death is checked on its own.
        h.clear();
        h.run("die Bob ENTITY_ATTACK SPIDER");
        assertTrue(h.got("Alice", "Bob died.") || h.got("Alice", "Bob passed away."));
        // If the default line appears, it must also carry the ☠ mark.
        assertFalse(h.got("Alice", "Bob died") && !h.got("Alice", "☠"));

        // With a radius of 3, Bob, 5 away from Alice, is too far to see her death; the finally
        // block sets the radius back to 0.
        h.plugin.getConfigManager().getDeathMessagesConfig().radius = 3;
        try {
            h.clear();
            h.run("die Alice STARVATION");
            assertTrue(h.got("Alice", "☠ Alice"));
            assertFalse(h.got("Bob", "☠ Alice"));
        } finally {
            h.plugin.getConfigManager().getDeathMessagesConfig().radius = 0;
        }
    }

    @Test
    void advancementMessagesSpecificPermissionDefaultAndNoRecipes() {
        h.run("advance Bob minecraft:story/mine_stone");
        assertTrue(h.got("Alice", "Bob entered the Stone Age!"));
        h.run("advance Bob minecraft:story/smelt_iron");
        // smelt_iron has no line of its own, so the default is used until Bob gains the VIP tier.
        assertTrue(h.got("Alice", "Bob just completed an advancement!"));
        h.run("perm Bob stellarchat.advancement.vip", "advance Bob minecraft:story/smelt_iron");
        assertTrue(h.got("Alice", "[VIP] Bob completed an advancement!"));
        h.clear();
        h.run("advance Bob minecraft:recipes/misc/iron_nugget");
        // A recipe unlock sends nothing at all.
        assertTrue(h.lines("Alice").isEmpty());
    }

    @Test
    void chatBubblesRideTheSpeakerStackAndDespawn() {
        // Bubbles from earlier tests are gone first, so this one is new and plays its sound.
        assertTrue(Harness.await(() -> displays().isEmpty()));
        h.run("chat Alice first bubble line");
        // A null bubble makes the next assertion fail instead of throwing here.
        TextDisplay bubble = Harness.await(() -> !displays().isEmpty()) ? displays().get(0) : null;
        assertTrue(bubble != null && bubble.getText().contains("first bubble line"));
        // The bubble's description names Alice as the entity it rides and Bob as a viewer.
        assertTrue(bubble.toString().contains("rider-of=Alice"));
        assertTrue(bubble.toString().contains("Bob"), bubble.toString());
        assertTrue(h.got("Alice", "(hears ENTITY_ITEM_PICKUP"));

        h.run("chat Alice second line", "chat Alice third line");
        // max_count 2 keeps the two newest lines, so the third line pushes the first one out.
        assertTrue(Harness.await(() -> bubble.getText().contains("third line") && !bubble.getText().contains("first")));
        assertTrue(bubble.getText().contains("second line"));
        // With no new messages, the bubble despawns once its duration has passed.
        assertTrue(Harness.await(() -> displays().isEmpty()));

        // Bob ignores Alice, so her next bubble is not shown to him.
        Set<UUID> ignored = h.plugin.getUserManager().getUser(h.server.player("Bob")).getIgnoredPlayers();
        ignored.add(h.server.player("Alice").getUniqueId());
        try {
            h.run("chat Alice hidden line");
            assertTrue(Harness.await(() -> !displays().isEmpty()));
            // Bob ignores Alice, so he is not among the viewers of this bubble.
            assertFalse(displays().get(0).toString().contains("Bob"), displays().get(0).toString());
        } finally {
            ignored.clear();
        }

        // A bubble whose entity is gone is replaced; the old bubble's despawn, due between the
        // next two messages, leaves the new one in place, so they share one bubble.
        assertTrue(Harness.await(() -> displays().isEmpty()));
        h.run("chat Alice gone soon");
        assertTrue(Harness.await(() -> !displays().isEmpty()));
        displays().get(0).remove();
        // With a duration of 20, the removed bubble's despawn falls inside the wait of 15 that
        // follows the wait of 10.
        h.run("wait 10", "chat Alice replacement", "wait 15", "chat Alice joins it");
        // A single display means that "replacement" and "joins it" share the new bubble.
        assertEquals(1, displays().size());
        assertTrue(displays().get(0).getText().contains("joins it"));
    }

    private static List<TextDisplay> displays() {
        // Bubbles are counted in Alice's world.
        return worldDisplays(h.server.player("Alice").getWorld());
    }

    private static List<TextDisplay> worldDisplays(org.bukkit.World world) {
        // Reads the world's entities field and keeps only the text displays.
        return ((List<?>) Harness.field(world, "entities")).stream().filter(TextDisplay.class::isInstance).map(TextDisplay.class::cast).toList();
    }

    @Test
    void placeholderExpansionAnswersForThePlayer() {
        StandInPlayer alice = h.server.player("Alice");
        h.plugin.getUserManager().getUser(alice).setLastMessagedPlayer(h.server.player("Bob").getUniqueId());
        h.run("chat Bob hey @Alice", "chat Alice remember this");
        // Expected: channel local, an empty prefix because local sets none, Alice's last message,
        // 1 mention from Bob's @Alice, Bob as the reply target set above, and spy off; splitting
        // the string keeps the empty prefix between the two bars visible.
        assertEquals("local|" + "|remember this|1|Bob|No", PlaceholderAPI.setPlaceholders(alice,
                "%stellarchat_channel%|%stellarchat_channel_prefix%|%stellarchat_last_message%|%stellarchat_mentions%|%stellarchat_reply_target%|%stellarchat_spy_enabled%"));
        h.run("perm Alice stellarchat.spy", "perm Alice stellarchat.command.spy", "cmd Alice socialspy");
        // An unknown placeholder is left as typed.
        assertEquals("Yes %stellarchat_unknown%", PlaceholderAPI.setPlaceholders(alice, "%stellarchat_spy_enabled% %stellarchat_unknown%"));
        h.run("cmd Alice socialspy");
        assertEquals("No", PlaceholderAPI.setPlaceholders(alice, "%stellarchat_spy_enabled%"));
    }

    @Test
    void theApiSendsBroadcastsRegistersAndFiresEvents() {
        StellarChatAPI api = StellarChatProvider.get();
        StandInPlayer alice = h.server.player("Alice");
        api.sendMessageAs(alice, "local", "through the api");
        h.run("wait 2");
        assertTrue(h.got("Bob", "Alice: through the api"));

        api.broadcast("<red>api broadcast");
        assertTrue(h.got("Bob", "api broadcast") && h.got("CONSOLE", "api broadcast"));

        // The tag, filter and mention resolver registered here apply to the next chat line: {rank}
        // becomes Captain and @staff becomes @Staff, with their tags rendered.
        api.registerTag("{rank}", p -> "<gold>Captain");
        api.registerFilter(s -> s.contains("forbidden") ? null : s.replace("darn", "d*rn"));
        api.registerMentionResolver((p, name) -> name.equals("staff") ? "<red>@Staff" : null);
        h.run("chat Alice I am {rank} and @staff");
        assertTrue(h.got("Bob", "Alice: I am Captain and @Staff"));
        h.run("chat Alice forbidden words");
        // The filter returns null for text containing "forbidden", which drops the message.
        assertFalse(h.got("Bob", "forbidden words"));

        // Formatters, live tokens and filters change the delivered line.
        api.registerLiveToken("{hp2}", p -> "HP=20");
        api.registerFormatter(s -> s.replace("teh", "the"));
        h.run("chat Alice teh darn {hp2} test");
        // Worked through: teh becomes the, darn becomes d*rn and {hp2} becomes HP=20.
        assertTrue(h.got("Bob", "Alice: the d*rn HP=20 test"));

        api.registerChannel(new ApiChannel());
        api.sendMessageAs(alice, "apichan", "custom channel");
        h.run("wait 2");
        // The channel format fills {name} from its interactive format, whose text %player_name%
        // gives Alice.
        assertTrue(h.got("Bob", "[API] Alice custom channel"));
        ChannelsConfig.ChannelSettings stored = h.plugin.getConfigManager().getChannelsConfig().getChannels().get("apichan");
        assertFalse(stored.allowsInventory());
        // The registered channel is stored in the channels config and keeps the values the
        // interface returns.
        assertEquals("{user}: {message}", stored.getDiscordFormat());

        api.registerCommand("Hello", p -> p.sendMessage("hello back"));
        // Registered as Hello, the command answers to lower-case hello.
        h.run("cmd Alice hello");
        assertTrue(h.got("Alice", "hello back"));

        rewrite = "rewritten line";
        try {
            h.run("chat Alice original");
            // The listener replaced the text before delivery.
            assertTrue(h.got("Bob", "rewritten line"));
            rewrite = "";
            h.run("chat Alice dropped line");
            // An empty rewrite cancels the event, so nothing is delivered.
            assertFalse(h.got("Bob", "dropped line"));
        } finally {
            rewrite = null;
        }
    }

    /**
     * A minimal channel for registerChannel: global, with no colours, MiniMessage or links, and
     * one interactive format for {name}.
     */
    static final class ApiChannel implements ChatChannel {
        @Override public String getId() { return "apichan"; }
        @Override public String getFormat() { return "[API] {name} {message}"; }
        @Override public String getPrefix() { return "API"; }
        @Override public String getColor() { return ""; }
        @Override public boolean isGlobal() { return true; }
        @Override public boolean hasSpy() { return false; }
        @Override public double getRadius() { return 0; }
        @Override public boolean allowsMentions() { return true; }
        @Override public boolean allowsItems() { return false; }
        @Override public boolean allowsInventory() { return false; }
        @Override public boolean allowsColors() { return false; }
        @Override public boolean allowsMiniMessage() { return false; }
        @Override public boolean allowsLinks() { return false; }
        @Override public Map<String, ? extends InteractiveFormat> getInteractiveFormats() {
            ChannelsConfig.InteractiveFormatSettings name = new ChannelsConfig.InteractiveFormatSettings();
            name.text = "%player_name%";
            return Map.of("{name}", name);
        }
        @Override public String getDiscordChannel() { return ""; }
        @Override public String getDiscordFormat() { return "{user}: {message}"; }
    }
}
