/*
 * Starts one shared server whose channel file defines an interactive "local" channel and a "plain"
 * channel reached with the "~" prefix, then joins four players. It also splices a capturing
 * processor into the chat engine's chain, so each built line is kept in line as MiniMessage text.
 * A listener records mention and tag-resolve events in events, and two static switches let a test
 * cancel mentions or override a tag's result. Tests drive the console, then check what players
 * received through the harness and check the hover and click parts in line. Because all tests
 * share this state, events is emptied before each test and every switch a test flips is reset in a
 * finally block.
 */
package dev.ua._klaidi4_.stellarchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ua._klaidi4_.stellarchat.api.events.MentionEvent;
import dev.ua._klaidi4_.stellarchat.api.events.TagResolveEvent;
import dev.ua._klaidi4_.stellarchat.api.pipeline.ChatProcessor;
import dev.ua._klaidi4_.stellarchat.config.files.TagsConfig;
import dev.ua._klaidi4_.stellarchat.core.ChatEngine;
import dev.ua._klaidi4_.stellarchat.core.pipeline.ChatPipeline;
import dev.ua._klaidi4_.stellarchat.core.pipeline.MessageContextImpl;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.minimessage.MiniMessage;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/**
 * Jobs 7 to 11: player formatting, interactive formats and placeholders, mentions, custom tags and
 * live tokens. Hover and click are read from the built line, through a processor put into the
 * chat engine's chain just before delivery.
 */
class FormattingTest extends SharedServer {

    /**
     * "local" wraps {name} in a hover and a suggest-command click so their serialized tags show up
     * in line; "plain" turns off colors, MiniMessage and items, which is how the tests see a
     * channel refuse formatting and the item tag.
     */
    static final String CHANNELS = """
            channels:
              local:
                format: "{name} %stellarchat_channel% » {message}"
                radius: -1
                interactive_formats:
                  "{name}":
                    text: "%player_name%"
                    hover_text: ["Replies to %stellarchat_reply_target%"]
                    click_type: SUGGEST_COMMAND
                    click_value: "/msg %player_name% "
              plain:
                format: "[P] %player_name%: {message}"
                radius: -1
                symbol: "~"
                allow_colors: false
                allow_mini_message: false
                allow_item: false
            """;

    /**
     * Written by the spliced processor each time a line is built and read by the tests afterwards;
     * it holds only the most recent line.
     */
    static final AtomicReference<String> line = new AtomicReference<>();
    /**
     * Every MentionEvent and TagResolveEvent in firing order; a copy-on-write list can be streamed
     * by a test without failing if the listener adds to it meanwhile.
     */
    static final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * When true the listener cancels every MentionEvent; volatile so a value set by the test is
     * seen by the listener.
     */
    static volatile boolean cancelMentions;
    /**
     * When not null the listener replaces each TagResolveEvent result with this text.
     */
    static volatile String tagOverride;

    @BeforeAll
    static void start() throws ReflectiveOperationException {
        // The harness starts with systems/channels.yml replaced by CHANNELS, so both channels
        // exist before any player joins.
        h = new Harness("systems/channels.yml", CHANNELS);
        for (String name : List.of("Alice", "Bob", "Carol", "Dave")) h.join(name);
        // The engine exposes no accessor for its pipeline, so the private corePipeline field is
        // read by reflection and its processor list is changed directly.
        Field pipeline = ChatEngine.class.getDeclaredField("corePipeline");
        pipeline.setAccessible(true);
        List<ChatProcessor> chain = ((ChatPipeline) pipeline.get(h.plugin.getChatEngine())).getProcessors();
        // Just before delivery, the last processor, where the line is built.
        chain.add(chain.size() - 1, ctx -> {
            // Serializing the final layout to MiniMessage keeps hover and click as readable tags;
            // returning true lets the message go on to delivery, which the player checks rely on.
            line.set(MiniMessage.miniMessage().serialize(((MessageContextImpl) ctx).getFinalLayoutComponent()));
            return true;
        });
        // Registered once for the whole class; the handlers only read the static switches, so each
        // test steers them without registering again.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(MentionEvent e) {
                events.add(e);
                e.setCancelled(cancelMentions);
            }

            @EventHandler
            public void on(TagResolveEvent e) {
                events.add(e);
                if (tagOverride != null) e.setResult(tagOverride);
            }
        }, h.plugin);
    }

    @BeforeEach
    void clearEvents() {
        // Clearing here is what makes events.get(0) in the mention test that test's first event.
        events.clear();
    }

    /**
     * Returns the last message exactly as sent, with section-sign colors kept, or an empty string
     * when nothing has arrived; h.got, by contrast, searches plain text.
     */
    private static String raw(String player) {
        List<String> got = h.server.player(player).received;
        return got.isEmpty() ? "" : got.get(got.size() - 1);
    }

    @Test
    void playerFormattingFollowsPermissionsChannelAndAllowedTags() {
        // With the legacy permission, Alice's "&c" reaches Bob as the section-sign color code; Bob
        // lacks it, so his "&c" reaches Carol as typed.
        h.run("perm Alice stellarchat.format.legacy", "chat Alice &cred words");
        assertTrue(raw("Bob").contains("§cred words"));
        h.run("chat Bob &cnot mine");
        assertTrue(h.got("Carol", "&cnot mine"));

        h.run("perm Alice stellarchat.format.hex", "chat Alice &#00FF00green words");
        assertTrue(raw("Bob").toLowerCase().contains("§x§0§0§f§f§0§0green words"));

        h.run("perm Alice stellarchat.format.minimessage", "chat Alice <bold>big words");
        assertTrue(raw("Bob").contains("§lbig words"));
        // The allowed tag list is saved and narrowed to "color" so "<bold>" stays literal, and the
        // finally block restores it for the tests that follow on the same server.
        List<String> allowed = h.plugin.getConfigManager().getFormattingConfig().allowedMiniMessageTags;
        h.plugin.getConfigManager().getFormattingConfig().allowedMiniMessageTags = List.of("color");
        try {
            h.run("chat Alice <bold>not bold");
            assertTrue(h.got("Bob", "<bold>not bold"));
        } finally {
            h.plugin.getConfigManager().getFormattingConfig().allowedMiniMessageTags = allowed;
        }

        // "~" sends to "plain", which forbids colors, so "&c" stays literal even though Alice
        // holds the formatting permissions.
        h.run("chat Alice ~&cchannel says no");
        assertTrue(h.got("Bob", "[P] Alice: &cchannel says no"));
    }

    @Test
    void interactiveFormatsAndPlaceholdersFillTheLayout() {
        StandInPlayer alice = h.server.player("Alice");
        // The channel placeholder is cached per user and may still be unset just after joining;
        // await polls for up to ten seconds before Alice chats.
        assertTrue(Harness.await(() -> "local".equals(h.plugin.getUserManager().getUser(alice).getCachedPlaceholders().get("%stellarchat_channel%"))));
        h.run("chat Alice layout check");
        assertTrue(h.got("Bob", "Alice local » layout check"));
        String built = line.get();
        assertTrue(built.contains("<click:suggest_command:'/msg Alice '>"), built);
        // Alice has no reply target, so the placeholder in the hover resolves to "None".
        assertTrue(built.contains("<hover:show_text:'Replies to None'>"), built);
    }

    @Test
    void mentionsPingTheTargetOnceFireTheEventAndComplete() {
        h.run("chat Carol hey @Bob");
        // A mention gives Bob a sound and particles and colors "@Bob" yellow in the built line.
        assertTrue(h.got("Bob", "(hears ENTITY_EXPERIENCE_ORB_PICKUP"));
        assertTrue(h.got("Bob", "(sees 10 VILLAGER_HAPPY"));
        assertTrue(line.get().contains("<yellow>@Bob"), line.get());
        assertEquals("Bob", ((MentionEvent) events.get(0)).getTarget().getName());

        // Old lines are cleared first, so the check below sees only this second mention, which
        // reaches Bob without a sound.
        h.clear();
        h.run("chat Carol again @Bob");
        assertFalse(h.got("Bob", "(hears"));

        // A cancelled MentionEvent stops the sound, but the yellow highlight stays in the line.
        cancelMentions = true;
        try {
            h.run("chat Dave quiet @Bob");
            assertFalse(h.got("Bob", "(hears"));
            assertTrue(line.get().contains("<yellow>@Bob"));
        } finally {
            cancelMentions = false;
        }

        // With the everyone permission, "@everyone" pings Dave as well.
        h.run("perm Alice stellarchat.mention.everyone", "chat Alice @everyone listen");
        assertTrue(h.got("Dave", "(hears ENTITY_EXPERIENCE_ORB_PICKUP"));

        // Of the four online players only Bob starts with "B", so completing "hi @B" yields just
        // "@Bob".
        assertEquals(List.of("@Bob"), h.server.tab(h.server.player("Alice"), "hi @B"));
    }

    @Test
    void customTagsShowItemsLinksAndEmptySlots() {
        // The main hand holds a named sword while the off-hand is empty; "[shop]" gets a click
        // that suggests /store, and "[discord]" is expected to reach Bob as typed.
        h.run("perm Alice stellarchat.tag.item", "perm Alice stellarchat.tag.offhand",
                "hold Alice hand DIAMOND_SWORD 1 &bExcalibur", "chat Alice look [item] [offhand] [shop] [discord]");
        String built = line.get();
        assertTrue(built.contains("show_item:diamond_sword"), built);
        assertTrue(h.got("Bob", "look Excalibur"));
        assertTrue(built.contains("<hover:show_text:'<red>Off-hand is empty"), built);
        assertTrue(built.contains("<click:suggest_command:'/store'>"), built);
        assertTrue(h.got("Bob", "[Server Store] [discord]"));
        assertTrue(events.stream().anyMatch(e -> e instanceof TagResolveEvent t && t.getTag().equals("[item]")));

        // A channel without items leaves the item tag as typed, whatever case names its provider.
        TagsConfig.CustomTagConfig item = h.plugin.getConfigManager().getTagsConfig().customTags.get("item");
        // A lower-case provider name checks that the provider is matched whatever its case; the
        // finally block puts back the upper-case value.
        item.dataProvider = "item_main_hand";
        try {
            h.run("chat Alice ~see [item]");
            assertFalse(line.get().contains("show_item"), line.get());
        } finally {
            item.dataProvider = "ITEM_MAIN_HAND";
        }

        // With the override set, the listener replaces "[shop]"'s result, so Bob sees "CHANGED" in
        // its place.
        tagOverride = "<red>CHANGED";
        try {
            h.run("chat Alice go [shop] now");
            assertTrue(h.got("Bob", "go CHANGED now"));
        } finally {
            tagOverride = null;
        }
    }

    @Test
    void liveTokensShowHealthPositionPingAndTarget() {
        // Bob gets all four token permissions, then health 15, ping 200, a position and a zombie
        // target, so each token has a known value.
        h.run("perm Bob stellarchat.token.hp", "perm Bob stellarchat.token.pos", "perm Bob stellarchat.token.ping",
                "perm Bob stellarchat.token.target", "set Bob health 15", "set Bob ping 200", "tp Bob world 3 70 -9",
                "target Bob entity ZOMBIE", "chat Bob tokens [hp] [pos] [ping] [target]");
        // Health appears as "15.0", a decimal, while the position appears as whole block numbers.
        assertTrue(h.got("Carol", "tokens [❤ 15.0] [3 70 -9] [200ms] [Zombie]"));
        assertTrue(line.get().contains("<click:suggest_command:'/tp 3 70 -9'>"), line.get());
        // The position token suggests a teleport to those numbers, and the ping token is red with
        // a latency hover.
        assertTrue(line.get().contains("<red><hover:show_text:'<gray>Connection latency'>[200ms]"), line.get());

        h.run("target Bob block STONE_BRICKS 1 2 3", "chat Bob looking at [target]");
        // A block target's name is shown spaced and in title case, and no target gives "Nothing".
        assertTrue(h.got("Carol", "looking at [Stone Bricks]"));
        h.run("target Bob none", "chat Bob looking at [target] now");
        assertTrue(h.got("Carol", "looking at [Nothing] now"));
    }
}
