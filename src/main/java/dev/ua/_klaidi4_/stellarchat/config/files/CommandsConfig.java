/*
 * Describes the plugin's root command name and aliases, along with per-subcommand settings that
 * can expose each subcommand as a root command of its own. AliasesConfig holds one
 * SubCommandSettings per subcommand, each built with the four-argument constructor, and asMap
 * gives callers a view of those same objects keyed by name, for iteration. Each SubCommandSettings
 * bundles whether the subcommand's own name is registered, its alias list, an enabled switch and a
 * tab flag.
 */
package dev.ua._klaidi4_.stellarchat.config.files;

import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Comment;
import dev.ua._klaidi4_.stellarchat.libs.configlib.configlib.Configuration;

import java.util.List;
import java.util.Map;

@Configuration
public class CommandsConfig {

    @Comment({
            "-------------------------------------------------------------------------",
            " MAIN COMMAND CONFIGURATION",
            " Configure the main plugin command name and its aliases.",
            " Note: Changes to this section apply dynamically upon reload.",
            "-------------------------------------------------------------------------"
    })
    public String mainCommandName = "stellarchat";
    /**
     * An immutable List.of default holding sc and schat, which sit alongside mainCommandName.
     */
    public List<String> mainCommandAliases = List.of("sc", "schat");

    @Comment({
            "-------------------------------------------------------------------------",
            " SUB-COMMAND ALIASES",
            " Expose subcommands as main commands with custom aliases.",
            " Example: Instead of /stellarchat reload, you can type /screload",
            "-------------------------------------------------------------------------"
    })
    public AliasesConfig aliases = new AliasesConfig();

    /**
     * Every default turns on registerMainName, enabled and tab; only the alias lists differ, and
     * ignore and ignoreall start with no aliases.
     */
    @Configuration
    public static class AliasesConfig {
        public SubCommandSettings help = new SubCommandSettings(true, List.of("schelp"), true, true);
        public SubCommandSettings reload = new SubCommandSettings(true, List.of("screload"), true, true);
        public SubCommandSettings togglechat = new SubCommandSettings(true, List.of("tchat"), true, true);
        public SubCommandSettings msg = new SubCommandSettings(true, List.of("tell", "w", "m"), true, true);
        public SubCommandSettings reply = new SubCommandSettings(true, List.of("r"), true, true);
        public SubCommandSettings ignore = new SubCommandSettings(true, List.of(), true, true);
        public SubCommandSettings ignoreall = new SubCommandSettings(true, List.of(), true, true);
        public SubCommandSettings broadcast = new SubCommandSettings(true, List.of("bc"), true, true);
        public SubCommandSettings crossbroadcast = new SubCommandSettings(true, List.of("cbc"), true, true);
        public SubCommandSettings spy = new SubCommandSettings(true, List.of("socialspy"), true, true);

        /**
         * Map.of returns an immutable map with no fixed iteration order, and it throws
         * NullPointerException if any of the ten fields is null, so every field must be set before
         * this is called. Map.of takes at most ten key-value pairs and this call uses all ten, so
         * an eleventh subcommand would need Map.ofEntries. The keys repeat the field names and
         * have to be kept in step by hand.
         */
        public Map<String, SubCommandSettings> asMap() {
            return Map.of(
                    "help", help,
                    "reload", reload,
                    "togglechat", togglechat,
                    "msg", msg,
                    "reply", reply,
                    "ignore", ignore,
                    "ignoreall", ignoreall,
                    "broadcast", broadcast,
                    "crossbroadcast", crossbroadcast,
                    "spy", spy
            );
        }
    }

    @Configuration
    public static class SubCommandSettings {
        @Comment({
            "If true, the original sub-command name is registered as a root command.",
            "If false, ONLY the aliases listed below will be registered."
        })
        public boolean registerMainName = true;
        public List<String> aliases;
        public boolean enabled;
        public boolean tab;
        /**
         * Leaves aliases null and enabled and tab false, while registerMainName keeps its
         * initializer value of true.
         */
        public SubCommandSettings() {}
        /**
         * Arguments come in the order registerMainName, aliases, enabled, tab; since three
         * booleans share this signature, each call site depends on that order, e.g. reply is
         * (true, List.of("r"), true, true).
         */
        public SubCommandSettings(boolean registerMainName, List<String> aliases, boolean enabled, boolean tab) {
            this.registerMainName = registerMainName;
            this.aliases = aliases;
            this.enabled = enabled;
            this.tab = tab;
        }
    }
}
