/*
 * Default settings for chat tokens: a health token, a target token with entity, block and nothing
 * cases, a position token and a ping token. Each has tag-formatted display text, hover lines and a
 * click action. The public fields start at the values written here, and the config library reads
 * and writes them with the nested classes as nested sections.
 */
package dev.ua._klaidi4_.stellarchat.config.files;

import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Configuration;

import java.util.List;

@Configuration
public class TokensConfig {

    public boolean liveTokensEnabled = true;

    /**
     * Braced names such as {hp}, {current} and {max} are placeholders kept as literal text here.
     * The hover lines are List.of lists, so they cannot be changed in place and must be replaced
     * as a whole.
     */
    public TokenSettings hp = new TokenSettings(
            "<red><b>[❤ {hp}]</b></red>",
            List.of("<gray>Status of <white>{player}</white>:", "<gray>Health: <red>{current} / {max}", "<gray>Armor Points: <blue>{armor}", "<gray>Food Level: <yellow>{food} / 20"),
            new TagClick("NONE", "")
    );

    public TargetGroup target = new TargetGroup();

    /**
     * The click suggests a /tp command built from the same {x} {y} {z} placeholders as the
     * display, rather than running it.
     */
    public TokenSettings pos = new TokenSettings(
            "<gold>[{x} {y} {z}]</gold>",
            List.of("<gray>Location Coordinates:", "<gray>World: <white>{world}", "<gray>X: <yellow>{x} <gray>Y: <yellow>{y} <gray>Z: <yellow>{z}", "<yellow>Click to teleport"),
            new TagClick("SUGGEST_COMMAND", "/tp {x} {y} {z}")
    );

    @Configuration
    public static class TargetGroup {
        public TokenSettings entity = new TokenSettings(
                "<light_purple>[{name}]</light_purple>",
                List.of("<gray>Entity directly in front of the player"),
                new TagClick("NONE", "")
        );

        public TokenSettings block = new TokenSettings(
                "<light_purple>[{name}]</light_purple>",
                List.of("<gray>Block at: <white>X:{x} Y:{y} Z:{z}"),
                new TagClick("NONE", "")
        );

        public TokenSettings nothing = new TokenSettings(
                "<gray>[Nothing]</gray>",
                List.of("<dark_gray>Nothing in sight"),
                new TagClick("NONE", "")
        );
    }

    public PingSettings ping = new PingSettings();

    @Configuration
    public static class PingSettings {
        /**
         * Named to pair with goodDisplay and mediumDisplay; badDisplay has no threshold of its
         * own.
         */
        public int goodThreshold = 60;
        public int mediumThreshold = 130;

        public String goodDisplay = "<green>[{ping}ms]</green>";
        public String mediumDisplay = "<yellow>[{ping}ms]</yellow>";
        public String badDisplay = "<red>[{ping}ms]</red>";
        public List<String> hover = List.of("<gray>Connection latency");
        public TagClick click = new TagClick("NONE", "");
    }

    @Configuration
    public static class TokenSettings {

        public String display = "<green>[Token]</green>";

        public List<String> hover = List.of("<gray>Tooltip");

        public TagClick click = new TagClick();

        /**
         * Keeps the field initializers; the config library creates instances through this
         * no-argument constructor.
         */
        public TokenSettings() {
        }

        /**
         * Stores the given list and click object as they are, without copying them.
         */
        public TokenSettings(String display, List<String> hover, TagClick click) {
            this.display = display;
            this.hover = hover;
            this.click = click;
        }
    }
}
