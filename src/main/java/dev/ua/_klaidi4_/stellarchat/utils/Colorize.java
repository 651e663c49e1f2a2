/*
 * Holds one BukkitAudiences bridge that init creates and close releases, and renders and sends
 * text through it. parse runs legacyToMiniMessage and then the MiniMessage parser. send wraps
 * parse and needs init to have run first, because it goes through the bridge. toLegacyString goes
 * the other way, from a component back to § text.
 */
package dev.ua._klaidi4_.stellarchat.utils;

import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.platform.bukkit.BukkitAudiences;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.minimessage.MiniMessage;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/**
 * Turns trusted text (config files, PlaceholderAPI, other plug-ins) into components and sends them.
 * MiniMessage is the main syntax; legacy & and § codes and &#RRGGBB in the same string are turned
 * into MiniMessage tags first.
 */
@UtilityClass
public class Colorize {

    /**
     * Legacy § text with hex colours as §x§R§R§G§G§B§B, the form TextDisplay.setText and Bukkit
     * permission messages take.
     */
    public static final LegacyComponentSerializer NMS_SERIALIZER = LegacyComponentSerializer.builder()
            .character(LegacyComponentSerializer.SECTION_CHAR)
            .hexColors()
            .useUnusualXRepeatedCharacterHexFormat()
            .build();

    /**
     * Group 1 takes &#RRGGBB, group 2 the six code-plus-digit pairs after &x, and group 3 a single
     * colour or format code; an &x without six pairs matches none of them and stays as typed.
     */
    private static final Pattern LEGACY = Pattern.compile(
            "[&§]#([0-9a-fA-F]{6})|[&§][xX]((?:[&§][0-9a-fA-F]){6})|[&§]([0-9a-fk-orA-FK-OR])");
    /**
     * A character's index here picks the tag at the same index in TAGS, so both must keep the same
     * length and order; for example 'c' is at 12 and TAGS[12] is red.
     */
    private static final String CODES = "0123456789abcdefklmnor";
    private static final String[] TAGS = {"black", "dark_blue", "dark_green", "dark_aqua", "dark_red",
            "dark_purple", "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow",
            "white", "obfuscated", "bold", "strikethrough", "underlined", "italic", "reset"};

    private static BukkitAudiences bridge;

    public static void init(Plugin plugin) {
        bridge = BukkitAudiences.create(plugin);
    }

    public static void close() {
        if (bridge != null) {
            bridge.close();
            bridge = null;
        }
    }

    public static BukkitAudiences getBridge() {
        return bridge;
    }

    /**
     * Null or empty gives an empty component.
     */
    public static Component parse(String text) {
        if (text == null || text.isEmpty()) return Component.empty();
        return MiniMessage.miniMessage().deserialize(legacyToMiniMessage(text));
    }

    public static void send(CommandSender sender, String text) {
        getBridge().sender(sender).sendMessage(parse(text));
    }

    public static String toLegacyString(Component component) {
        return NMS_SERIALIZER.serialize(component);
    }

    /**
     * For example "&cHi &#00FF00there" becomes "<red>Hi <#00FF00>there".
     */
    private static String legacyToMiniMessage(String text) {
        // Text without either code character cannot match, so the regex is skipped.
        if (text.indexOf('&') < 0 && text.indexOf('§') < 0) return text;
        Matcher m = LEGACY.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String tag;
            if (m.group(1) != null) {
                tag = "<#" + m.group(1) + ">";
            } else if (m.group(2) != null) {
                // Strips the code characters from the pairs, so &x&0&0&F&F&0&0 becomes <#00FF00>.
                tag = "<#" + m.group(2).replaceAll("[&§]", "") + ">";
            } else {
                // CODES holds only lower case, so &C is lowered first and gives the same red tag
                // as &c.
                tag = "<" + TAGS[CODES.indexOf(Character.toLowerCase(m.group(3).charAt(0)))] + ">";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(tag));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
