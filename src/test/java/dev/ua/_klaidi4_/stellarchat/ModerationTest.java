/*
 * Tests the chat moderation checks in two ways: by running chat commands on one shared harness and
 * asserting on the lines Alice, Bob or the sender receive, and by calling the static process and
 * check methods directly with a fresh ModerationConfig. The start method sets up the harness once,
 * and a listener records every FilterEvent in filtered and cancels it while cancelFilter is set. A
 * test that changes the live moderation config puts it back in a finally block, because later
 * tests on the same server read that config.
 */
package dev.ua._klaidi4_.stellarchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ua._klaidi4_.stellarchat.api.events.FilterEvent;
import dev.ua._klaidi4_.stellarchat.config.files.FilterConfig;
import dev.ua._klaidi4_.stellarchat.config.files.ModerationConfig;
import dev.ua._klaidi4_.stellarchat.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.systems.moderation.AntiCapsSystem;
import dev.ua._klaidi4_.stellarchat.systems.moderation.AntiSpamSystem;
import dev.ua._klaidi4_.stellarchat.systems.moderation.CapsAction;
import dev.ua._klaidi4_.stellarchat.systems.moderation.FilterAction;
import dev.ua._klaidi4_.stellarchat.systems.moderation.FilterSystem;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 6: anti-links, anti-spam, anti-caps and the word filter, and the rules under them.
 */
class ModerationTest extends SharedServer {

    /**
     * A thread-safe list, so the listener can add events and the test can read them without
     * locking.
     */
    static final List<FilterEvent> filtered = new CopyOnWriteArrayList<>();
    /**
     * The listener reads this on every FilterEvent. Only the blocking test sets it, and that test
     * clears it again in finally.
     */
    static volatile boolean cancelFilter;

    @BeforeAll
    static void start() {
        // Replaces systems/channels.yml with one channel whose format puts the sender's name
        // before the message, which is why Bob's expected lines begin "Alice: ".
        h = new Harness("systems/channels.yml", "channels:\n  local:\n    format: \"%player_name%: {message}\"\n    radius: -1\n");
        h.join("Alice");
        h.join("Bob");
        // This must come after the Harness is built, because Bukkit.getPluginManager reads the
        // static server that the harness provides.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(FilterEvent e) {
                filtered.add(e);
                e.setCancelled(cancelFilter);
            }
        }, h.plugin);
    }

    @Test
    void linksSpamCapsAndSwearingAreHandled() {
        h.run("chat Alice visit www.example.com now");
        assertTrue(h.got("Alice", "You are not allowed to post links in this channel!"));
        h.run("chat Alice JOIN WWW.EXAMPLE.COM NOW");
        // Bob's check is in lower case because an all-caps line reaches others lowered, as the
        // HELLO EVERYONE HERE step shows. So this asserts the link is still stopped after the case
        // changes.
        assertFalse(h.got("Bob", "www.example.com now"));
        h.run("chat Alice the site example.com is fine");
        assertTrue(h.got("Bob", "Alice: the site example.com is fine"));

        h.run("chat Alice say it twice");
        // This repeat differs only in letter case and still counts as the same message.
        h.run("chat Alice SAY IT twice");
        assertTrue(h.got("Alice", "Please do not send the same message repeatedly!"));

        // With the default caps action, an all-caps line is delivered in lower case instead of
        // being blocked.
        h.run("chat Alice HELLO EVERYONE HERE");
        assertTrue(h.got("Bob", "Alice: hello everyone here"));

        h.run("chat Alice you are an idiot");
        // The default filter action masks the word with one asterisk per character: "idiot" has 5
        // letters, giving "*****".
        assertTrue(h.got("Bob", "Alice: you are an *****"));
    }

    @Test
    void blockingFilterFiresFilterEventAndACancelLetsTheTextThrough() {
        ModerationConfig mod = h.plugin.getConfigManager().getModerationConfig();
        // This changes the config the running plugin reads, so the finally block must restore
        // REPLACE for the other tests on this server.
        mod.filterAction = FilterAction.BLOCK;
        try {
            // Cleared so that filtered.get(0) is the event raised by this message.
            filtered.clear();
            h.run("chat Alice what an idiot move");
            assertTrue(h.got("Alice", "Please watch your language!"));
            assertFalse(h.got("Bob", "idiot move"));
            assertEquals("what an idiot move", filtered.get(0).getOriginalMessage());
            assertEquals("idiot", filtered.get(0).getFilteredWord());

            // When the listener cancels the event, the message goes out unchanged, with the word
            // still in it.
            cancelFilter = true;
            h.run("chat Alice idiot, but allowed");
            assertTrue(h.got("Bob", "Alice: idiot, but allowed"));
        } finally {
            cancelFilter = false;
            mod.filterAction = FilterAction.REPLACE;
        }
    }

    @Test
    void capsNeedTheMinimumLengthAndMoreThanThePercentage() {
        ModerationConfig cfg = new ModerationConfig();
        // The four letters fall below the minimum length, so the text is returned as given.
        assertEquals("ABCD", AntiCapsSystem.process("ABCD", cfg));
        // 5 of the 10 letters are upper case, which is not over the default percentage. The next
        // line has 6 of 10, which is over it, so it is lowered.
        assertEquals("HELLOworld", AntiCapsSystem.process("HELLOworld", cfg));
        assertEquals("helloworld", AntiCapsSystem.process("HELLOWOrld", cfg));
        // There are no letters here, so no caps share is counted and the text stays as it is.
        assertEquals("12345!!", AntiCapsSystem.process("12345!!", cfg));
        cfg.capsAction = CapsAction.BLOCK;
        // With BLOCK, a line over the threshold gives null instead of a changed string.
        assertNull(AntiCapsSystem.process("HELLOWOrld", cfg));
    }

    @Test
    void filterMatchesLeetspeakAcrossPunctuationAndMasksOrBlocks() {
        ModerationConfig cfg = new ModerationConfig();
        FilterConfig words = h.plugin.getConfigManager().getFilterConfig();
        // The mask covers the whole matched span, dots included: "i.d.i.o.t" is 9 characters, so
        // it becomes 9 asterisks, and the "!" after it is kept.
        assertEquals("you *********!", FilterSystem.process("you i.d.i.o.t!", cfg, words));
        assertEquals("*****", FilterSystem.process("1d10t", cfg, words));
        assertEquals("a clean line", FilterSystem.process("a clean line", cfg, words));
        // Variants of several characters, and variants made of punctuation.
        assertEquals("***** this", FilterSystem.process("phuck this", cfg, words));
        // "sh|t" is 4 characters and gives 4 asterisks, so a match may include punctuation.
        assertEquals("**** happens", FilterSystem.process("sh|t happens", cfg, words));
        cfg.filterAction = FilterAction.BLOCK;
        // Under BLOCK, any match turns the whole line into null.
        assertNull(FilterSystem.process("what a sh1t day", cfg, words));
    }

    @Test
    void spamDelayCountsWholeSeconds() {
        ModerationConfig cfg = new ModerationConfig();
        ChatUser user = new ChatUser(UUID.randomUUID(), "Spammer");
        // 29.5 seconds ago counts as 29 whole seconds, so check returns false. At exactly 30
        // seconds it returns true, which places the default delay between the two. The AGAIN/again
        // pair also shows that the text comparison ignores case.
        user.setLastMessage("again", System.currentTimeMillis() - 29_500);
        assertFalse(AntiSpamSystem.check(user, "AGAIN", cfg));
        user.setLastMessage("again", System.currentTimeMillis() - 30_000);
        assertTrue(AntiSpamSystem.check(user, "again", cfg));
    }
}
