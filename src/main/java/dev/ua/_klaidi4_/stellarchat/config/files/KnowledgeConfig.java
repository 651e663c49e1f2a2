/*
 * Sets up the knowledge base for the AI: an on/off flag and a map from a comma-separated list of
 * trigger words to the fact tied to those words.
 */
package dev.ua._klaidi4_.stellarchat.config.files;

import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Comment;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Configuration;

import java.util.Map;

@Configuration
public class KnowledgeConfig {

    @Comment({
        "==========================================",
        " AI Knowledge Base (Smart Context)",
        " Give the AI custom facts about your server.",
        " Format: \"trigger_word1, trigger_word2\": \"The fact to inject\"",
        " The fact is ONLY injected if the player's question contains",
        " at least one of the trigger words.",
        "=========================================="
    })
    public boolean enabled = true;

    /**
     * Each key packs several triggers into one string; for example, "rules, grief, swear" is three
     * words split by comma and space. Map.of makes the default map immutable with no set iteration
     * order, and it throws IllegalArgumentException at construction if two keys are equal.
     */
    @Comment("Dictionary of facts to teach the AI.")
    public Map<String, String> facts = Map.of(
        "rules, grief, swear", "Server rules: no griefing, no swearing.",
        "enchantment table, enchant, craft", "Custom craft for Enchantment Table: 4 Obsidian, 2 Diamonds, 1 Custom Core.",
        "ip, connect, play", "Our server IP is mc.samplenetwork.example."
    );
}
