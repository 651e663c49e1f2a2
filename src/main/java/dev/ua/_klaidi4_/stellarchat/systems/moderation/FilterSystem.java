/*
 * Finds blocked words in chat messages and either rejects the message or masks the words in place.
 * process skips all work when no words are configured; otherwise rebuildIfNeeded builds a
 * character trie from the word list, and with the smart filter on, from every leetspeak spelling
 * of each word. scan then reduces the message to its kept characters, tries match from each
 * position, and maps every hit back to the original text. The trie and its variant characters are
 * shared by all threads and replaced whole on a rebuild, while the word behind a rejection is kept
 * per thread for getBlockedWord.
 */
package dev.ua._klaidi4_.stellarchat.systems.moderation;

import dev.ua._klaidi4_.stellarchat.config.files.FilterConfig;
import dev.ua._klaidi4_.stellarchat.config.files.ModerationConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class FilterSystem {

    /**
     * Edges are keyed by whole variant strings rather than single characters, so a multi-character
     * variant such as "ph" is a single edge.
     */
    private static final class TrieNode {
        final Map<String, TrieNode> children = new HashMap<>();
        /** The blocked word that ends at this node, or null. */
        String word = null;
    }

    /**
     * Null until the first rebuild, and scan passes messages through unchanged while it is null; a
     * rebuild builds a new tree and swaps it in rather than editing this one.
     */
    private static volatile TrieNode trieRoot = null;
    /** Characters the leetspeak variants use; scan keeps them besides letters and digits. */
    private static volatile String variantChars = "";
    /** The blocked word behind this thread's last null from process, for FilterEvent. */
    private static final ThreadLocal<String> BLOCKED_WORD = new ThreadLocal<>();
    /**
     * These record the config the current trie was built from, and they are read and written only
     * inside the synchronized rebuildIfNeeded.
     */
    private static List<String> lastWords = null;
    private static Map<String, List<String>> lastLeetspeak = null;
    private static boolean lastSmartStatus = false;

    /**
     * Returns the message itself, a masked copy, or null when the message must be blocked.
     */
    public static String process(String message, ModerationConfig config, FilterConfig filterConfig) {
        if (filterConfig.blockedWords == null || filterConfig.blockedWords.isEmpty()) {
            return message;
        }

        rebuildIfNeeded(filterConfig);
        return scan(message, config, filterConfig.smartFilterEnabled);
    }

    /**
     * Synchronized, so when several threads arrive with the same config only the first one builds;
     * comparing by content means an unchanged config costs only the equality checks.
     */
    private static synchronized void rebuildIfNeeded(FilterConfig filterConfig) {
        if (lastWords != null
                && lastSmartStatus == filterConfig.smartFilterEnabled
                && lastWords.equals(filterConfig.blockedWords)
                && Objects.equals(lastLeetspeak, filterConfig.leetspeak)) {
            return;
        }

        // The word list is copied so that a later change to the config's list is seen as different
        // on the next call.
        lastWords = new ArrayList<>(filterConfig.blockedWords);
        lastLeetspeak = filterConfig.leetspeak != null
                ? new HashMap<>(filterConfig.leetspeak)
                : null;
        lastSmartStatus = filterConfig.smartFilterEnabled;

        TrieNode root = new TrieNode();
        StringBuilder chars = new StringBuilder();
        if (filterConfig.smartFilterEnabled && filterConfig.leetspeak != null) {
            // Every character of every variant string is collected so that scan keeps it instead
            // of dropping it as punctuation.
            filterConfig.leetspeak.values().forEach(variants -> variants.forEach(chars::append));
        }

        for (String word : filterConfig.blockedWords) {
            if (word == null || word.isEmpty()) continue;
            String lower = word.toLowerCase(Locale.ROOT);

            if (filterConfig.smartFilterEnabled && filterConfig.leetspeak != null) {
                insertPermutations(root, lower, filterConfig.leetspeak, 0, new ArrayList<>());
            } else {
                insertWord(root, lower);
            }
        }

        // variantChars is written before the volatile trieRoot, so a thread that reads the new
        // root in scan also sees the matching characters.
        variantChars = chars.toString();
        trieRoot = root;
    }

    /**
     * Inserts one path for each combination of variants, so the number of paths is the product of
     * the list sizes: with a mapped to [a, 4, @], "bab" yields 3 paths. A mapped character matches
     * itself only when its own list contains it.
     */
    private static void insertPermutations(TrieNode root, String word,
                                           Map<String, List<String>> leet,
                                           int pos, List<String> current) {
        if (pos == word.length()) {
            TrieNode node = root;
            for (String token : current) {
                node = node.children.computeIfAbsent(token, k -> new TrieNode());
            }
            node.word = word;
            return;
        }

        // The lookup uses a one-character string from the lower-cased word, so only such keys in
        // the leetspeak map take effect.
        String ch = String.valueOf(word.charAt(pos));
        List<String> variants = leet.getOrDefault(ch, List.of(ch));

        for (String v : variants) {
            current.add(v);
            insertPermutations(root, word, leet, pos + 1, current);
            current.remove(current.size() - 1);
        }
    }

    private static void insertWord(TrieNode root, String word) {
        TrieNode node = root;
        for (int i = 0; i < word.length(); i++) {
            String ch = String.valueOf(word.charAt(i));
            node = node.children.computeIfAbsent(ch, k -> new TrieNode());
        }
        node.word = word;
    }

    public static String getBlockedWord() {
        return BLOCKED_WORD.get();
    }

    /**
     * Follows every key under node that the kept text spells from pos, since a variant may have
     * several characters ("ph" for f), and returns the index just past the shortest blocked word
     * found, or -1; found[0] gets that word.
     */
    private static int match(TrieNode node, String kept, int pos, String[] found) {
        // Stopping at the first word on a path makes the shorter word win: with both "ba" and
        // "bad" blocked, a match from 0 on "bad" ends at 2.
        if (node.word != null) {
            found[0] = node.word;
            return pos;
        }
        int best = -1;
        for (Map.Entry<String, TrieNode> child : node.children.entrySet()) {
            if (!kept.startsWith(child.getKey(), pos)) continue;
            String[] word = new String[1];
            int end = match(child.getValue(), kept, pos + child.getKey().length(), word);
            // Among the branches, the one that ends earliest is kept.
            if (end >= 0 && (best < 0 || end < best)) {
                best = end;
                found[0] = word[0];
            }
        }
        return best;
    }

    private static String scan(String message, ModerationConfig config, boolean smart) {
        TrieNode root = trieRoot;
        if (root == null) {
            return message;
        }

        // Lower-cased one character at a time, so every position matches the original message.
        String lower = message.chars().map(Character::toLowerCase)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();

        // Relevant characters with their positions in the original message
        List<String> tokens = new ArrayList<>(lower.length());
        List<Integer> oStart = new ArrayList<>(lower.length());
        List<Integer> oEnd   = new ArrayList<>(lower.length());

        // Spaces and punctuation that no variant uses are dropped, so "b.a.d" still matches "bad".
        String keep = variantChars;
        int i = 0;
        while (i < lower.length()) {
            char c = lower.charAt(i);
            // Letters, digits and @ $ ! + # are always kept, even when no variant uses them or the
            // smart filter is off.
            if (Character.isLetterOrDigit(c) || c == '@' || c == '$' || c == '!' || c == '+' || c == '#' || keep.indexOf(c) >= 0) {
                tokens.add(String.valueOf(c));
                oStart.add(i);
                oEnd.add(i + 1);
                i++;
            } else {
                i++;
            }
        }

        int n = tokens.size();
        // One character per token, so an index into kept is a token index.
        String kept = String.join("", tokens);

        StringBuilder result = null;
        boolean blocked = false;
        // Indexed by position in the original message, so each character is overwritten at most
        // once.
        boolean[] replaced = new boolean[lower.length()];

        int start = 0;
        while (start < n) {
            String[] found = new String[1];
            // Every token position is tried, so a word inside a longer word ("bad" in "badge") or
            // spread over spaces ("b a d") matches.
            int end = match(root, kept, start, found);

            if (end >= 0) {
                int origFrom = oStart.get(start);
                // The span also covers the dropped characters between the matched ones: for
                // "b.a.d" the tokens sit at 0, 2 and 4, end is 3, origTo is 5, and all five
                // characters are masked.
                int origTo   = oEnd.get(end - 1);

                if (config.filterAction == FilterAction.BLOCK) {
                    // The word is stored before null is returned, so the caller on this same
                    // thread can read it through getBlockedWord.
                    BLOCKED_WORD.set(found[0]);
                    return null;
                }

                if (result == null) {
                    // The copy is made only on the first hit, so a message with no hits comes back
                    // as the same object.
                    result = new StringBuilder(message);
                }

                // Both branches write only the first character of filterReplacement, once per
                // masked character, so the replacement must not be empty.
                if (config.filterReplacement.length() == 1) {
                    char rep = config.filterReplacement.charAt(0);
                    for (int k = origFrom; k < origTo; k++) {
                        if (!replaced[k]) {
                            result.setCharAt(k, rep);
                            replaced[k] = true;
                        }
                    }
                } else {
                    char rep = config.filterReplacement.charAt(0);
                    for (int k = origFrom; k < origTo; k++) {
                        if (!replaced[k]) {
                            result.setCharAt(k, rep);
                            replaced[k] = true;
                        }
                    }
                }

                blocked = true;
                // Together with the start++ below, scanning resumes at end, so matches never
                // overlap.
                start = end - 1;
            }

            start++;

        }

        if (blocked && config.filterAction == FilterAction.REPLACE && result != null) {
            return result.toString();
        }

        // Returned when nothing matched or the action is not REPLACE.
        return message;
    }
}
