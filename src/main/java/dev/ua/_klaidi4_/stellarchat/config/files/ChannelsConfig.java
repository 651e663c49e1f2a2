/*
 * Describes the channels file for the bundled configlib as a map from channel id to
 * ChannelSettings. The fields of ChannelSettings are both the YAML keys and the values behind the
 * ChatChannel methods it implements. Nested classes group the interactive-format, cross-server,
 * bubble and animation sections, and field initialisers are the values a new instance starts with.
 * addDefaults puts two starter channels into the map.
 */
package dev.ua._klaidi4_.stellarchat.config.files;

import dev.ua._klaidi4_.stellarchat.api.model.ChatChannel;
import dev.ua._klaidi4_.stellarchat.api.model.InteractiveFormat;
import dev.ua._klaidi4_.stellarchat.integration.economy.EconomyType;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Comment;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Configuration;
import dev.ua._klaidi4_.stellarchat.nms.systems.ChatBubbleOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * The chat channels, keyed by id in the file's order. Each channel carries its own delivery,
 * moderation, economy and bubble settings.
 */
@Configuration
@Getter
@Setter
public class ChannelsConfig {

    @Comment({
            "-------------------------------------------------------------------------",
            " CHAT CHANNELS",
            " Each key is a channel id. radius <= 0 makes a channel global.",
            " Formats take PlaceholderAPI placeholders and {message}.",
            "-------------------------------------------------------------------------"
    })
    public Map<String, ChannelSettings> channels = new LinkedHashMap<>();

    /**
     * Called only when systems/channels.yml is missing: a ranged "local" channel, every player's
     * starting channel, and a "global" one reached with "!" or /g.
     */
    public void addDefaults() {
        // The id is set to the same string as its map key. local keeps the class defaults for
        // symbol, priority and spy, so it has no shortcut symbol, priority 0 and spy on, with a
        // 100-block radius.
        ChannelSettings local = new ChannelSettings();
        local.id = "local";
        local.format = "<gray>[L]</gray> <white>%player_name%</white> <dark_gray>»</dark_gray> {message}";
        local.prefix = "<gray>Local</gray>";
        local.color = "<white>";
        local.radius = 100;
        // List.of returns an unmodifiable list, so it is wrapped in an ArrayList to keep the list
        // mutable.
        local.commands = new ArrayList<>(List.of("l"));
        channels.put("local", local);

        ChannelSettings global = new ChannelSettings();
        global.id = "global";
        global.format = "<gold>[G]</gold> <white>%player_name%</white> <dark_gray>»</dark_gray> {message}";
        global.prefix = "<gold>Global</gold>";
        global.color = "<white>";
        // A message starting with "!" goes to global. Priority 10 makes it tried before channels
        // left at 0 when symbols overlap.
        global.symbol = "!";
        global.priority = 10;
        // -1 is at most 0, so isGlobal returns true.
        global.radius = -1;
        global.spy = false;
        global.commands = new ArrayList<>(List.of("g"));
        // Links this channel to the DiscordSRV game channel named global; an empty value, as on
        // local, keeps a channel off Discord.
        global.discordChannel = "global";
        channels.put("global", global);
    }

    @Configuration
    @Getter
    @Setter
    public static class ChannelSettings implements ChatChannel {
        public String id;
        /**
         * The starting format. It takes placeholders as the header describes, and {message} marks
         * where the text goes.
         */
        public String format = "<white>%player_name%</white> <dark_gray>»</dark_gray> {message}";
        public String prefix = "";
        @Comment("Colour put in front of every message, e.g. <white> or &7. Always applies.")
        public String color = "";
        @Comment("Messages starting with this symbol go to this channel, e.g. !hello. Empty for none.")
        public String symbol = "";
        @Comment("Higher is tried first when symbols overlap.")
        public int priority = 0;
        @Comment("Blocks a message reaches; 0 or less is global.")
        public double radius = 100;
        @Comment("Spies out of range get ranged messages in spy_format, where {format} is the delivered line.")
        public boolean spy = true;
        public String spyFormat = "<dark_gray>[Spy]</dark_gray> {format}";

        @Comment("Empty for everyone.")
        public String permission = "";
        @Comment("Worlds the channel can be used in. Empty for all.")
        public List<String> worlds = new ArrayList<>();
        @Comment("Maximum message length; 0 for no limit.")
        public int messageLength = 256;
        @Comment("Seconds between two messages in this channel; 0 for none.")
        public int cooldown = 0;

        @Comment("Cost of one message; 0 for free. cost_type: NONE or VAULT.")
        public double cost = 0;
        public EconomyType costType = EconomyType.NONE;
        public String bypassCostPermission = "stellarchat.bypass.cost";
        @Comment("If true, a paid message is sent only when repeated within confirmation_time seconds.")
        public boolean requireConfirmation = false;
        public int confirmationTime = 10;

        @Comment("Commands that toggle this channel (/<command>) or speak in it (/<command> <message>).")
        public List<String> commands = new ArrayList<>();
        public boolean toggleByCommand = true;

        public boolean antiSpam = true;
        public boolean antiCaps = true;
        public boolean filter = true;

        @Comment("Sound each receiver hears, e.g. ENTITY_ITEM_PICKUP. Empty for none.")
        public String sound = "";
        public boolean notifyIfNoOneHeard = true;

        @Comment("DiscordSRV game channel name; empty keeps the channel off Discord. Placeholders: {user}, {message}.")
        public String discordChannel = "";
        public String discordFormat = "<blue>[Discord]</blue> <white>{user}</white> <dark_gray>»</dark_gray> {message}";

        public boolean allowMentions = true;
        public boolean allowItem = true;
        public boolean allowInventory = true;
        public boolean allowColors = true;
        public boolean allowMiniMessage = true;
        public boolean allowLinks = false;

        @Comment({
                "Parts of the format with hover and click: each key found literally in format is replaced.",
                "click_type: NONE, OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD."
        })
        public Map<String, InteractiveFormatSettings> interactiveFormats = new LinkedHashMap<>();

        public CrossServerSettings crossServer = new CrossServerSettings();

        /**
         * Bubble settings are per channel; ConfigManager builds cachedBubbleOptions from them.
         */
        public ChatBubbleSettings chatBubbles = new ChatBubbleSettings();

        /**
         * Built by ConfigManager from chat_bubbles; never read from or written to the file.
         */
        private transient ChatBubbleOptions cachedBubbleOptions;

        /**
         * isGlobal and the has/allows methods below implement ChatChannel by reading the fields
         * above; for example, allowsItems returns allowItem. Changing a field through its setter
         * changes what the channel reports.
         */
        @Override
        public boolean isGlobal() {
            return radius <= 0;
        }

        @Override
        public boolean hasSpy() {
            return spy;
        }

        @Override
        public boolean allowsMentions() {
            return allowMentions;
        }

        @Override
        public boolean allowsItems() {
            return allowItem;
        }

        @Override
        public boolean allowsInventory() {
            return allowInventory;
        }

        @Override
        public boolean allowsColors() {
            return allowColors;
        }

        @Override
        public boolean allowsMiniMessage() {
            return allowMiniMessage;
        }

        @Override
        public boolean allowsLinks() {
            return allowLinks;
        }
    }

    /**
     * Only getters are generated here. clickType stays a String whose accepted names are those
     * listed on interactive_formats, and it defaults to NONE.
     */
    @Configuration
    @Getter
    public static class InteractiveFormatSettings implements InteractiveFormat {
        public boolean enabled = true;
        public String text = "";
        public List<String> hoverText = new ArrayList<>();
        public String clickType = "NONE";
        public String clickValue = "";
    }

    /**
     * There is no Lombok annotation here, so enabled is read directly as a public field.
     */
    @Configuration
    public static class CrossServerSettings {
        @Comment("Send this channel's messages to the other servers (config.yml cross_server).")
        public boolean enabled = false;
    }

    @Configuration
    @Getter
    public static class ChatBubbleSettings {
        @Comment("Show messages as a text display over the speaker (Minecraft 1.19.4+).")
        public boolean enabled = false;
        /**
         * 100 ticks is 5 seconds at the game's 20 ticks per second.
         */
        @Comment("Ticks a bubble stays after its last message.")
        public int duration = 100;
        /**
         * In the #AARRGGBB layout, the default has alpha 0x64, which is 100 of 255, over black.
         */
        @Comment("#AARRGGBB")
        public String backgroundColor = "#64000000";
        public boolean shadowed = true;
        public int textOpacity = 255;
        public int lineWidth = 200;
        public double scale = 1.0;
        public double heightOffset = 0.5;
        public boolean seeThrough = false;
        public float viewRange = 1.0f;
        public String prefix = "";
        public String suffix = "";
        /**
         * With the default of 3, a fourth message in one bubble pushes out the oldest line.
         */
        @Comment("Lines kept in one bubble; older ones drop off.")
        public int maxCount = 3;
        public double spacing = 0.25;
        @Comment("If false, custom_format is used, with {player} and {message}.")
        public boolean useChatFormat = false;
        public String customFormat = "<white>{message}</white>";
        /**
         * Messages appear with a SCALE animation and sound on, and leave with FADE and sound off.
         * Each keeps the other AnimationSettings defaults, such as the 5-tick duration.
         */
        public AnimationSettings animationIn = new AnimationSettings("SCALE", true);
        public AnimationSettings animationOut = new AnimationSettings("FADE", false);
    }

    @Configuration
    @Getter
    public static class AnimationSettings {
        @Comment("SCALE, FADE or NONE.")
        public String type = "NONE";
        /**
         * 5 ticks is a quarter of a second.
         */
        public int durationTicks = 5;
        public boolean soundEnabled = false;
        public String sound = "ENTITY_ITEM_PICKUP";
        public float soundVolume = 0.5f;
        public float soundPitch = 1.5f;
        public boolean soundDisableForSelf = false;

        /**
         * Declaring the two-argument constructor removes Java's implicit one, so this empty
         * constructor keeps a no-argument constructor on the class.
         */
        public AnimationSettings() {
        }

        public AnimationSettings(String type, boolean soundEnabled) {
            this.type = type;
            this.soundEnabled = soundEnabled;
        }
    }
}
