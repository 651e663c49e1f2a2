/*
 * Holds death message templates in three groups: by damage cause name, by killing entity type, and
 * for kills by another player, plus a fallback list and a visibility radius. The two maps start
 * empty and are filled only by addDefaults, while the list fields get their defaults from their
 * initializers. Each entry is a list of alternative message strings that use placeholders in
 * braces.
 */
package dev.ua._klaidi4_.stellarchat.config.files;

import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Comment;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Configuration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Configuration
public class DeathMessagesConfig {
    @Comment("Enable custom death messages")
    public boolean enabled = true;
    
    @Comment({"Radius for death messages. If 0, it is global.", "If greater than 0, only players within this distance will see the message."})
    public int radius = 0;
    
    /**
     * Arrays.asList gives a fixed-size list, so entries can be replaced but not added or removed;
     * the same applies to every list that addDefaults creates.
     */
    @Comment("Default death message if a specific cause is not found.")
    public List<String> defaultMessage = Arrays.asList(
            "<gray>☠ <red>{victim}</red> died.</gray>",
            "<gray>☠ <red>{victim}</red> passed away.</gray>"
    );

    /**
     * Keys are plain strings rather than enum values, so nothing here checks them against real
     * cause names.
     */
    @Comment({
        "Death messages by Damage Cause.",
        "Available placeholders: {victim}",
        "Available causes: FALL, LAVA, DROWNING, FIRE, FIRE_TICK, VOID, SUICIDE, MAGIC, POISON, CRAMMING, HOT_FLOOR, FLY_INTO_WALL, CUSTOM, etc."
    })
    public Map<String, List<String>> damageCauses = new HashMap<>();

    @Comment({
        "Death messages by Entity Type (when killed by a mob).",
        "Available placeholders: {victim}, {killer}",
        "Available entities: ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, etc."
    })
    public Map<String, List<String>> entityKills = new HashMap<>();

    @Comment({
        "Death messages when killed by another player.",
        "Available placeholders: {victim}, {killer}, {weapon}"
    })
    public List<String> playerKill = Arrays.asList(
            "<gray>☠ <red>{victim}</red> was slain by <red>{killer}</red> using <yellow>{weapon}</yellow>.</gray>",
            "<gray>☠ <red>{victim}</red> got destroyed by <red>{killer}</red> with <yellow>{weapon}</yellow>.</gray>"
    );

    /**
     * Fills each map only when it is empty, so a map that already holds any entry is left
     * untouched; for example, if damageCauses holds only FALL, no LAVA or VOID defaults are added.
     * The two checks are independent, so an empty entityKills still gets its four defaults even
     * when damageCauses already has entries.
     */
    public void addDefaults() {
        if (damageCauses.isEmpty()) {
            damageCauses.put("FALL", Arrays.asList("<gray>☠ <red>{victim}</red> fell from a high place.</gray>", "<gray>☠ <red>{victim}</red> tripped and fell.</gray>"));
            damageCauses.put("LAVA", Arrays.asList("<gray>☠ <red>{victim}</red> tried to swim in lava.</gray>", "<gray>☠ <red>{victim}</red> melted in lava.</gray>"));
            damageCauses.put("DROWNING", Arrays.asList("<gray>☠ <red>{victim}</red> ran out of breath.</gray>", "<gray>☠ <red>{victim}</red> drowned.</gray>"));
            damageCauses.put("FIRE", Arrays.asList("<gray>☠ <red>{victim}</red> went up in flames.</gray>", "<gray>☠ <red>{victim}</red> walked into fire.</gray>"));
            damageCauses.put("FIRE_TICK", Arrays.asList("<gray>☠ <red>{victim}</red> burned to death.</gray>", "<gray>☠ <red>{victim}</red> turned to ash.</gray>"));
            damageCauses.put("VOID", Arrays.asList("<gray>☠ <red>{victim}</red> fell out of the world.</gray>", "<gray>☠ <red>{victim}</red> disappeared into the void.</gray>"));
            damageCauses.put("SUICIDE", Arrays.asList("<gray>☠ <red>{victim}</red> took their own life.</gray>", "<gray>☠ <red>{victim}</red> gave up.</gray>"));
            // From here on each cause has a single message, while the ones above have two.
            damageCauses.put("MAGIC", Arrays.asList("<gray>☠ <red>{victim}</red> was killed by magic.</gray>"));
            damageCauses.put("PROJECTILE", Arrays.asList("<gray>☠ <red>{victim}</red> was shot.</gray>"));
        }
        if (entityKills.isEmpty()) {
            // These templates use only {victim}, even though {killer} is also listed for this map.
            entityKills.put("ZOMBIE", Arrays.asList("<gray>☠ <red>{victim}</red> was eaten by a <dark_green>Zombie</dark_green>.</gray>"));
            entityKills.put("SKELETON", Arrays.asList("<gray>☠ <red>{victim}</red> was shot by a <gray>Skeleton</gray>.</gray>"));
            entityKills.put("CREEPER", Arrays.asList("<gray>☠ <red>{victim}</red> was blown up by a <green>Creeper</green>.</gray>"));
            entityKills.put("ENDERMAN", Arrays.asList("<gray>☠ <red>{victim}</red> looked an <dark_purple>Enderman</dark_purple> in the eyes.</gray>"));
        }
    }
}
