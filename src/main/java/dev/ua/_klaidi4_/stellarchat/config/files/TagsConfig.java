/*
 * Defines custom chat tags, each under an id, plus the mention settings. customTags starts empty
 * and only addDefaults fills in the five sample tags, so those samples exist only after that
 * method is called. Each tag combines a keyword, a permission, display text, a data provider,
 * hover text and a TagClick action.
 */
package dev.ua._klaidi4_.stellarchat.config.files;

import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Comment;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Configuration;

import java.util.LinkedHashMap;
import java.util.Map;

@Configuration
public class TagsConfig {

    public boolean customTagsEnabled = true;

    @Comment({
        "-------------------------------------------------------------------------",
        " CUSTOM CHAT TAGS & STATIC EQUIPMENT SHOWCASES",
        " Available data providers: NONE, ITEM_MAIN_HAND, ITEM_OFF_HAND, ARMOR_HELMET...",
        "-------------------------------------------------------------------------"
    })
    public Map<String, CustomTagConfig> customTags = new LinkedHashMap<>();

    /**
     * Uses put, so a second call replaces the five sample entries by key and leaves other keys
     * alone. It would also overwrite a user tag stored under a key such as "item". The entries go
     * in as item, offhand, discord, shop, helmet, and the LinkedHashMap keeps that order.
     */
    public void addDefaults() {
        // [item] Main Hand showcase
        customTags.put("item", new CustomTagConfig(
                "[item]",
                "stellarchat.tag.item",
                "<aqua>{item}</aqua>",
                "ITEM_MAIN_HAND",
                "",
                new TagClick("NONE", "")
        ));

        // [offhand] Off Hand showcase
        customTags.put("offhand", new CustomTagConfig(
                "[offhand]",
                "stellarchat.tag.offhand",
                "<aqua>{item}</aqua>",
                "ITEM_OFF_HAND",
                "",
                new TagClick("NONE", "")
        ));

        // [discord] Standard text link tag
        customTags.put("discord", new CustomTagConfig(
                "[discord]",
                "stellarchat.tag.discord",
                "<gradient:#5865F2:#85929E><b>[Discord]</b></gradient>",
                "NONE",
                "<gray>Click here to join our official Discord server!",
                new TagClick("OPEN_URL", "https://discord.gg/example")
        ));

        // [shop] Store integration tag
        customTags.put("shop", new CustomTagConfig(
                "[shop]",
                "", // Public
                "<gold><b>[Server Store]</b></gold>",
                "NONE",
                "<yellow>Click to browse our available items & ranks",
                new TagClick("SUGGEST_COMMAND", "/store ")
        ));

        // [helmet] Static Helmet showcase
        customTags.put("helmet", new CustomTagConfig(
                "[helmet]",
                "stellarchat.tag.helmet",
                "<yellow>[Showcase Helmet]</yellow>",
                "ARMOR_HELMET",
                "",
                new TagClick("NONE", "")
        ));
    }

    /**
     * This is still a field initializer even though it comes after addDefaults, so it is set when
     * the object is built, just like customTags.
     */
    public MentionsConfig mentions = new MentionsConfig();

    /**
     * The field defaults apply only through the no-arg constructor. dataProvider names a source as
     * a string such as ITEM_MAIN_HAND, and an empty permission marks a tag open to all, as the
     * shop sample shows.
     */
    @Configuration
    public static class CustomTagConfig {
        public String keyword = "[tag]";
        public String permission = "";
        public String display = "<green>[Tag]</green>";
        public String dataProvider = "NONE";
        public String hoverText = "<gray>Tooltip prompt";
        public TagClick click = new TagClick();

        public CustomTagConfig() {}
        /**
         * Arguments are stored as given, so passing null for click leaves click null instead of the
         * NONE default.
         */
        public CustomTagConfig(String keyword, String permission, String display, String dataProvider, String hoverText, TagClick click) {
            this.keyword = keyword;
            this.permission = permission;
            this.display = display;
            this.dataProvider = dataProvider;
            this.hoverText = hoverText;
            this.click = click;
        }
    }

    /**
     * The sound and particle are stored as name strings, not typed values, so this class accepts
     * any name, even a misspelled one.
     */
    @Configuration
    public static class MentionsConfig {
        @Comment("Enable or disable the mention system.")
        public boolean enabled = true;

        @Comment("Format applied to the mentioned player's name.")
        public String format = "<yellow>@{player}</yellow>";

        @Comment("Sound played to the mentioned player. Empty to disable.")
        public String sound = "ENTITY_EXPERIENCE_ORB_PICKUP";

        @Comment("Particle played to the mentioned player. Empty to disable. Example: VILLAGER_HAPPY")
        public String particle = "VILLAGER_HAPPY";

        @Comment("Cooldown in seconds for using mentions. 0 to disable.")
        public int cooldown = 5;

        @Comment("Allow mentioning @everyone? (Requires stellarchat.mention.everyone)")
        public boolean allowEveryone = true;

        @Comment("Allow mentioning roles/groups? (Requires stellarchat.mention.role.<group>)")
        public boolean allowRoles = true;
    }
}
