/*
 * Configures the chat word filter: a switch for the smart filter, a map of character substitutions
 * that the filter uses to catch disguised spellings, and the list of blocked words. The
 * substitution map starts empty and is filled by addDefaults, while blockedWords takes its list
 * from the initializer. Each substitution entry maps a base letter to every string that may stand
 * in for it, including the letter itself.
 */
package dev.ua._klaidi4_.stellarchat.config.files;

import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Comment;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Configuration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Configuration
public class FilterConfig {
    @Comment({
        "-------------------------------------------------------------------------",
        " WORD FILTER CONFIGURATION",
        " Add words here to block them in chat if a channel has filter: true.",
        " Note: Words are checked case-insensitively.",
        "-------------------------------------------------------------------------"
    })
    public boolean smartFilterEnabled = true;

    /**
     * Keys are single lowercase letters and values may be longer than one character, e.g. f also
     * covers ph, w covers vv and x covers ><, so a matcher cannot assume that one input character
     * stands for one letter.
     */
    @Comment({
        "-------------------------------------------------------------------------",
        " LEETSPEAK & CHARACTER SUBSTITUTIONS (Used by Smart Filter)",
        " Define how characters can be bypassed. Supports multiple letters (e.g. ph for f).",
        "-------------------------------------------------------------------------"
    })
    public Map<String, List<String>> leetspeak = new HashMap<>();

    /**
     * putAll overwrites any entry already stored under one of these letter keys and keeps keys
     * that are not listed here. Map.ofEntries throws IllegalArgumentException on a repeated key,
     * so adding a second entry for an existing letter fails when this runs. There is no entry for
     * j, and some variants belong to more than one letter, e.g. 1 under both i and l, and u and v
     * under each other.
     */
    public void addDefaults() {
        leetspeak.putAll(Map.ofEntries(
            Map.entry("a", List.of("a", "@", "4", "^", "а")),
            Map.entry("b", List.of("b", "8", "ß", "б")),
            Map.entry("c", List.of("c", "k", "(", "<", "с", "к")),
            Map.entry("d", List.of("d", "д")),
            Map.entry("e", List.of("e", "3", "€", "е", "ё", "є")),
            Map.entry("f", List.of("f", "ph", "ф")),
            Map.entry("g", List.of("g", "9", "6", "г", "ґ")),
            Map.entry("h", List.of("h", "#", "х")),
            Map.entry("i", List.of("i", "1", "!", "|", "l", "і", "и", "ї")),
            Map.entry("k", List.of("k", "к")),
            Map.entry("l", List.of("l", "1", "!", "i", "|", "л")),
            Map.entry("m", List.of("m", "м")),
            Map.entry("n", List.of("n", "н")),
            Map.entry("o", List.of("o", "0", "()", "о")),
            Map.entry("p", List.of("p", "п")),
            Map.entry("q", List.of("q", "9")),
            Map.entry("r", List.of("r", "р")),
            Map.entry("s", List.of("s", "$", "5", "z", "с")),
            Map.entry("t", List.of("t", "7", "+", "т")),
            Map.entry("u", List.of("u", "v", "у", "ю")),
            Map.entry("v", List.of("v", "u", "в")),
            Map.entry("w", List.of("w", "vv", "в")),
            Map.entry("x", List.of("x", "><", "х")),
            Map.entry("y", List.of("y", "у", "й")),
            Map.entry("z", List.of("z", "2", "з"))
        ));
    }


    /**
     * Immutable because it comes from List.of, and the entries are lowercase, in line with the
     * case-insensitive check described for the filter.
     */
    public List<String> blockedWords = List.of(
            "fuck", "fucking", "fucked", "motherfucker", "mf", "shit", "bullshit",
            "bitch", "bastard", "asshole", "dumbass", "jackass", "dipshit",
            "shithead", "cunt", "twat", "wanker", "prick", "slut", "whore",
            "retard", "idiot", "moron", "loser", "stfu", "kys", "nigger",
            "nigga", "dick", "cock", "pussy", "faggot", "fag", "slut",
            "bastard", "crap", "сука", "блядь", "блять", "пиздец", "хуй",
            "пидор", "пидарас", "ебать", "шлюха"
    );

}
