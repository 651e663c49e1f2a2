package dev.ua._klaidi4_.stellarchat.utils;

import dev.ua._klaidi4_.stellarchat.api.model.ChatChannel;
import dev.ua._klaidi4_.stellarchat.config.files.FormattingConfig;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.format.NamedTextColor;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.format.Style;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.format.TextColor;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.format.TextDecoration;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.minimessage.MiniMessage;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.minimessage.tag.standard.StandardTags;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

/**
 * Turns what a player typed into a component. Each syntax takes effect only while the formatting
 * config, the channel and the sender's permission all allow it; otherwise it shows as typed.
 */
public final class MessageSanitizer {

    private static final Pattern CODES = Pattern.compile("&#([0-9a-fA-F]{6})|\\{#([0-9a-fA-F]{6})}|&([0-9a-fk-orA-FK-OR])");
    private static final String LEGACY_COLORS = "0123456789abcdef";
    private static final Map<String, TagResolver> STANDARD_TAGS = Map.ofEntries(
            Map.entry("color", StandardTags.color()),
            Map.entry("decorations", StandardTags.decorations()),
            Map.entry("gradient", StandardTags.gradient()),
            Map.entry("rainbow", StandardTags.rainbow()),
            Map.entry("reset", StandardTags.reset()),
            Map.entry("keybind", StandardTags.keybind()),
            Map.entry("hover", StandardTags.hoverEvent()),
            Map.entry("click", StandardTags.clickEvent()),
            Map.entry("insertion", StandardTags.insertion()),
            Map.entry("font", StandardTags.font()),
            Map.entry("translatable", StandardTags.translatable()));

    private MessageSanitizer() {
    }

    /**
     * The channel colour in front of the text is trusted config text and always applies; only what
     * follows it is the player's.
     */
    public static Component clean(Player sender, String text, FormattingConfig config, ChatChannel channel) {
        String color = channel.getColor() != null ? channel.getColor() : "";
        String typed = !color.isEmpty() && text.startsWith(color) ? text.substring(color.length()) : text;

        boolean colors = channel.allowsColors();
        boolean legacy = config.legacyEnabled && colors && sender.hasPermission("stellarchat.format.legacy");
        boolean hex = config.hexEnabled && colors && sender.hasPermission("stellarchat.format.hex");
        boolean customHex = config.customHexEnabled && colors && sender.hasPermission("stellarchat.format.hex");
        MiniMessage mini = config.miniMessageEnabled && channel.allowsMiniMessage()
                && sender.hasPermission("stellarchat.format.minimessage") ? restricted(config.allowedMiniMessageTags) : null;

        Component message = Component.empty();
        Style style = Style.empty();
        Matcher m = CODES.matcher(typed);
        int from = 0;
        while (m.find()) {
            boolean allowed = m.group(1) != null ? hex : m.group(2) != null ? customHex : legacy;
            if (!allowed) continue;
            message = message.append(segment(typed.substring(from, m.start()), style, mini));
            from = m.end();
            String hexValue = m.group(1) != null ? m.group(1) : m.group(2);
            if (hexValue != null) {
                style = Style.style(TextColor.fromHexString("#" + hexValue));
            } else {
                style = legacyStyle(style, Character.toLowerCase(m.group(3).charAt(0)));
            }
        }
        message = message.append(segment(typed.substring(from), style, mini));

        if (color.isEmpty()) return message;
        Component finalMessage = message;
        return Colorize.parse(color + "{message}").replaceText(b -> b.matchLiteral("{message}").once().replacement(finalMessage));
    }

    /**
     * A legacy colour starts a fresh style, as in the game; a format code adds to the current one.
     */
    private static Style legacyStyle(Style current, char code) {
        int color = LEGACY_COLORS.indexOf(code);
        if (color >= 0) return Style.style(NamedTextColor.namedColor(LEGACY_COLOR_VALUES[color]));
        return switch (code) {
            case 'k' -> current.decorate(TextDecoration.OBFUSCATED);
            case 'l' -> current.decorate(TextDecoration.BOLD);
            case 'm' -> current.decorate(TextDecoration.STRIKETHROUGH);
            case 'n' -> current.decorate(TextDecoration.UNDERLINED);
            case 'o' -> current.decorate(TextDecoration.ITALIC);
            default -> Style.empty();
        };
    }

    private static final int[] LEGACY_COLOR_VALUES = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA,
            0xFFAA00, 0xAAAAAA, 0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    private static Component segment(String text, Style style, MiniMessage mini) {
        if (text.isEmpty()) return Component.empty();
        Component part = mini != null ? mini.deserialize(text) : Component.text(text);
        return part.applyFallbackStyle(style);
    }

    /**
     * A MiniMessage that knows only the allowed standard tags; any other tag shows as typed.
     */
    private static MiniMessage restricted(List<String> allowed) {
        List<TagResolver> resolvers = new ArrayList<>();
        if (allowed != null) {
            for (String name : allowed) {
                TagResolver r = STANDARD_TAGS.get(name.toLowerCase());
                if (r != null) resolvers.add(r);
            }
        }
        return MiniMessage.builder().tags(TagResolver.resolver(resolvers)).build();
    }
}
