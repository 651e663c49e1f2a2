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
     * Keys are single characters, or leetspeak variant strings in smart mode.
     */
    private static final class TrieNode {
        final Map<String, TrieNode> children = new HashMap<>();
        boolean terminal = false;
    }

    /**
     * Volatile so scan() can read a fully built trie without taking the rebuild lock.
     */
    private static volatile TrieNode trieRoot = null;
    private static List<String> lastWords = null;
    private static Map<String, List<String>> lastLeetspeak = null;
    private static boolean lastSmartStatus = false;

    /**
     * Returns the message unchanged, a masked copy (REPLACE), or null when it must be blocked
     * (BLOCK).
     */
    public static String process(String message, ModerationConfig config, FilterConfig filterConfig) {
        if (filterConfig.blockedWords == null || filterConfig.blockedWords.isEmpty()) {
            return message;
        }

        rebuildIfNeeded(filterConfig);
        return scan(message, config, filterConfig.smartFilterEnabled);
    }

    /**
     * Snapshot copies of the config let the trie be rebuilt only when the words, leetspeak map or
     * smart flag change.
     */
    private static synchronized void rebuildIfNeeded(FilterConfig filterConfig) {
        if (lastWords != null
                && lastSmartStatus == filterConfig.smartFilterEnabled
                && lastWords.equals(filterConfig.blockedWords)
                && Objects.equals(lastLeetspeak, filterConfig.leetspeak)) {
            return;
        }

        lastWords = new ArrayList<>(filterConfig.blockedWords);
        lastLeetspeak = filterConfig.leetspeak != null
                ? new HashMap<>(filterConfig.leetspeak)
                : null;
        lastSmartStatus = filterConfig.smartFilterEnabled;

        TrieNode root = new TrieNode();

        for (String word : filterConfig.blockedWords) {
            if (word == null || word.isEmpty()) continue;
            String lower = word.toLowerCase(Locale.ROOT);

            if (filterConfig.smartFilterEnabled && filterConfig.leetspeak != null) {
                insertPermutations(root, lower, filterConfig.leetspeak, 0, new ArrayList<>());
            } else {
                insertWord(root, lower);
            }
        }

        // Published only after it is fully built, so readers never see a partial trie.
        trieRoot = root;
    }

    /**
     * Adds every spelling of the word. A letter with a leetspeak entry uses only that list, so the
     * list must include the letter itself for the plain spelling to match. Path count is the
     * product of list sizes: with 2 variants for 'a' and 3 for 's', "ass" gives 2*3*3 = 18.
     */
    private static void insertPermutations(TrieNode root, String word,
                                           Map<String, List<String>> leet,
                                           int pos, List<String> current) {
        if (pos == word.length()) {
            TrieNode node = root;
            for (String token : current) {
                node = node.children.computeIfAbsent(token, k -> new TrieNode());
            }
            node.terminal = true;
            return;
        }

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
        node.terminal = true;
    }

    private static String scan(String message, ModerationConfig config, boolean smart) {
        TrieNode root = trieRoot;
        if (root == null) {
            return message;
        }

        String lower = message.toLowerCase(Locale.ROOT);

        // Relevant characters with their positions in the original message
        List<String> tokens = new ArrayList<>(lower.length());
        List<Integer> oStart = new ArrayList<>(lower.length());
        List<Integer> oEnd   = new ArrayList<>(lower.length());

        // Spaces and punctuation are dropped, so "b.a.d" still matches "bad".
        int i = 0;
        while (i < lower.length()) {
            char c = lower.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '@' || c == '$' || c == '!' || c == '+' || c == '#') {
                tokens.add(String.valueOf(c));
                oStart.add(i);
                oEnd.add(i + 1);
                i++;
            } else {
                i++;
            }
        }

        int n = tokens.size();

        StringBuilder result = null;
        boolean blocked = false;
        // Indexed by positions in the original message; marks characters already masked.
        boolean[] replaced = new boolean[lower.length()];

        int start = 0;
        while (start < n) {
            TrieNode node = root;
            int end = start;

            while (end < n) {
                String token = tokens.get(end);
                TrieNode next = node.children.get(token);
                if (next == null) break;

                node = next;
                end++;

                // Stops at the shortest blocked word starting here.
                if (node.terminal) {
                    int origFrom = oStart.get(start);
                    // For "b.a.d" the tokens sit at 0, 2 and 4, giving the range 0..5, so the dots
                    // are masked too: "*****".
                    int origTo   = oEnd.get(end - 1);

                    if (config.filterAction == FilterAction.BLOCK) {
                        return null;
                    }

                    if (result == null) {
                        result = new StringBuilder(message);
                    }

                    // filterReplacement must be non-empty; only its first character is used, once
                    // per masked character.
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
                    // With the start++ below, scanning resumes just after the matched word.
                    start = end - 1;
                    break;
                }
            }

            start++;

        }

        if (blocked && config.filterAction == FilterAction.REPLACE && result != null) {
            return result.toString();
        }

        return message;
    }
}
