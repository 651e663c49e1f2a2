/*
 * Builds a chat component by walking the legacy and hex codes in the player's text. Each allowed
 * code ends the current run of text, which becomes a segment, and sets the style for the next run.
 * A segment is plain text, or it is parsed by a MiniMessage that resolves only the configured tags
 * when the sender may use MiniMessage. The channel colour is cut off the front first; afterwards
 * Colorize parses it and the built message is dropped into its {message} slot.
 */
package dev.ua._klaidi4_.stellarchat.utils;

import dev.ua._klaidi4_.stellarchat.api.model.ChatChannel;
import dev.ua._klaidi4_.stellarchat.config.files.FormattingConfig;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.format.Style;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.format.TextColor;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.minimessage.MiniMessage;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.minimessage.tag.standard.StandardTags;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.serializer.legacy.LegacyFormat;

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

    /**
     * Group 1 is &#RRGGBB, group 2 is {#RRGGBB} and group 3 is one legacy code; which group
     * matched decides which flag must allow it.
     */
    private static final Pattern CODES = Pattern.compile("&#([0-9a-fA-F]{6})|\\{#([0-9a-fA-F]{6})}|&([0-9a-fk-orA-FK-OR])");
    /**
     * Keys are lower case and restricted looks names up lowered, so configured names match
     * whatever their case; names missing from this map are ignored.
     */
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
        // For example, colour &a and text "&ahi" leave "hi" as the typed part; text that does not
        // start with the colour is treated as typed in full.
        String typed = !color.isEmpty() && text.startsWith(color) ? text.substring(color.length()) : text;

        boolean colors = channel.allowsColors();
        boolean legacy = config.legacyEnabled && colors && sender.hasPermission("stellarchat.format.legacy");
        boolean hex = config.hexEnabled && colors && sender.hasPermission("stellarchat.format.hex");
        // {#RRGGBB} needs the same hex permission as &#RRGGBB but has its own config switch.
        boolean customHex = config.customHexEnabled && colors && sender.hasPermission("stellarchat.format.hex");
        MiniMessage mini = config.miniMessageEnabled && channel.allowsMiniMessage()
                && sender.hasPermission("stellarchat.format.minimessage") ? restricted(config.allowedMiniMessageTags) : null;

        Component message = Component.empty();
        Style style = Style.empty();
        Matcher m = CODES.matcher(typed);
        int from = 0;
        while (m.find()) {
            boolean allowed = m.group(1) != null ? hex : m.group(2) != null ? customHex : legacy;
            // A code that is not allowed is skipped without moving from, so its characters stay in
            // the next segment and show as typed.
            if (!allowed) continue;
            // The text before the code keeps the style that was in force before it.
            message = message.append(segment(typed.substring(from, m.start()), style, mini));
            from = m.end();
            String hexValue = m.group(1) != null ? m.group(1) : m.group(2);
            if (hexValue != null) {
                // A hex colour starts a fresh style, so bold from an earlier &l does not carry
                // past it.
                style = Style.style(TextColor.fromHexString("#" + hexValue));
            } else {
                style = legacyStyle(style, Character.toLowerCase(m.group(3).charAt(0)));
            }
        }
        // Worked example with legacy allowed: "&lHi &cthere" gives an empty first segment, then
        // "Hi " in bold, then "there" in red without bold.
        message = message.append(segment(typed.substring(from), style, mini));

        if (color.isEmpty()) return message;
        Component finalMessage = message;
        // once() replaces only the first {message} in the parsed colour text.
        return Colorize.parse(color + "{message}").replaceText(b -> b.matchLiteral("{message}").once().replacement(finalMessage));
    }

    /**
     * A legacy colour starts a fresh style, as in the game; a format code adds to the current one.
     */
    private static Style legacyStyle(Style current, char code) {
        LegacyFormat format = LegacyComponentSerializer.parseChar(code);
        // An unknown code or &r clears all styling.
        if (format == null || format.reset()) return Style.empty();
        if (format.color() != null) return Style.style(format.color());
        // A format code keeps the current colour and adds its decoration, so red followed by &l
        // gives red bold.
        return current.decorate(format.decoration());
    }

    private static Component segment(String text, Style style, MiniMessage mini) {
        if (text.isEmpty()) return Component.empty();
        // As a fallback, the legacy style gives way to any colour or decoration that a MiniMessage
        // tag sets inside the segment.
        Component part = mini != null ? mini.deserialize(text) : Component.text(text);
        return part.applyFallbackStyle(style);
    }

    /**
     * A MiniMessage that knows only the allowed standard tags; any other tag shows as typed.
     */
    private static MiniMessage restricted(List<String> allowed) {
        List<TagResolver> resolvers = new ArrayList<>();
        // A null list leaves no tags at all, so every tag shows as typed.
        if (allowed != null) {
            for (String name : allowed) {
                TagResolver r = STANDARD_TAGS.get(name.toLowerCase());
                if (r != null) resolvers.add(r);
            }
        }
        return MiniMessage.builder().tags(TagResolver.resolver(resolvers)).build();
    }
}
