/*
 * Replaces configured keywords in chat messages with rich tags built from config. For each enabled
 * tag the sender may use, a tag component is built from its display text, with placeholders filled
 * and MiniMessage parsed. An optional item or armor hover from a data provider and an optional
 * click action are then added. Every literal occurrence of the keyword is replaced. Each
 * replacement fires a TagResolveEvent carrying the tag as MiniMessage text, so listeners can
 * cancel it, leaving the keyword as typed, or change the result.
 */
package dev.ua._klaidi4_.stellarchat.systems.customtags;

import dev.ua._klaidi4_.stellarchat.api.events.TagResolveEvent;
import dev.ua._klaidi4_.stellarchat.api.model.ChatChannel;
import dev.ua._klaidi4_.stellarchat.config.ConfigManager;
import dev.ua._klaidi4_.stellarchat.config.files.MessagesConfig;
import dev.ua._klaidi4_.stellarchat.config.files.TagClick;
import dev.ua._klaidi4_.stellarchat.config.files.TagsConfig;
import dev.ua._klaidi4_.stellarchat.integration.PlaceholderAPIHook;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.key.Key;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.event.ClickEvent;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.event.HoverEvent;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.minimessage.MiniMessage;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import dev.ua._klaidi4_.stellarchat.systems.ChatSystem;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;
import dev.ua._klaidi4_.stellarchat.utils.Debug;
import dev.ua._klaidi4_.stellarchat.utils.DebugCategory;

import java.util.Map;

import lombok.AllArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Lombok generates a constructor taking the config manager and placeholder hook in field order;
 * the static MM is not a parameter.
 */
@AllArgsConstructor
public class CustomTagsSystem implements ChatSystem {

    private final ConfigManager configManager;
    private final PlaceholderAPIHook papiHook;
    private static final MiniMessage MM = MiniMessage.miniMessage();

    @Override
    public String getId() {
        return "custom_tags";
    }

    @Override
    public Component process(Player sender, Component message, ChatChannel channel) {
        // Both the global switch and a non-empty tag map are needed; otherwise the message passes
        // through unchanged.
        if (!configManager.getTagsConfig().customTagsEnabled) return message;

        Map<String, TagsConfig.CustomTagConfig> tags = configManager.getTagsConfig().customTags;
        if (tags == null || tags.isEmpty()) return message;

        Component result = message;

        // Tags apply in the map's iteration order, each one working on the output of the one
        // before.
        for (Map.Entry<String, TagsConfig.CustomTagConfig> entry : tags.entrySet()) {
            TagsConfig.CustomTagConfig tag = entry.getValue();
            // A tag with no keyword could match nothing, so it is skipped.
            if (tag == null || tag.keyword == null || tag.keyword.isEmpty()) continue;

            // A null or empty permission lets anyone use the tag.
            if (tag.permission != null && !tag.permission.isEmpty() && !sender.hasPermission(tag.permission)) {
                continue;
            }

            // Item and armor tags are skipped in channels that don't allow items. Provider names are
            // case-insensitive, as in resolveDataProvider.
            if (!channel.allowsItems() && tag.dataProvider != null && (tag.dataProvider.toUpperCase().contains("ITEM") || tag.dataProvider.toUpperCase().contains("ARMOR"))) {
                continue;
            }

            String trigger = tag.keyword;
            // Built once per tag for each message, whether or not the keyword appears, and shared
            // by every match.
            Component builtTag = buildTagComponent(sender, tag);

            // matchLiteral treats the keyword as plain text, not a regex, so a keyword like [item]
            // matches its brackets literally.
            result = result.replaceText(builder -> builder.matchLiteral(trigger)
                    .replacement((matchResult, input) -> {
                        Debug.debug(DebugCategory.FORMAT, "Player " + sender.getName() + " executed custom tag: " + trigger);
                        // Listeners see the tag as MiniMessage text and may swap in another
                        // string.
                        TagResolveEvent event = new TagResolveEvent(sender, trigger, MM.serialize(builtTag));
                        Bukkit.getPluginManager().callEvent(event);
                        if (event.isCancelled()) {
                            // Cancelling keeps the matched keyword as plain text.
                            return Component.text(matchResult.group());
                        }

                        // The result string is parsed again with Colorize instead of reusing
                        // builtTag directly; a null result restores the keyword.
                        return event.getResult() != null ? Colorize.parse(event.getResult()) : Component.text(matchResult.group());
                    }));
        }

        return result;
    }

    private Component buildTagComponent(Player player, TagsConfig.CustomTagConfig tag) {
        String rawDisplay = tag.display != null ? tag.display : "";
        // Placeholders are filled before MiniMessage parsing, so placeholder output can itself
        // carry MiniMessage tags.
        String parsedDisplay = papiHook.process(player, rawDisplay);
        Component baseComponent = MM.deserialize(parsedDisplay);

        // The hover is added first, then the click, both onto the same base component.
        baseComponent = resolveDataProvider(player, tag.dataProvider, baseComponent, tag);
        baseComponent = resolveClickEvent(player, baseComponent, tag.click);

        return baseComponent;
    }

    private Component resolveDataProvider(Player player, String providerName, Component base, TagsConfig.CustomTagConfig tag) {
        // A null provider or NONE means only the optional hover text applies, filled and parsed
        // the same way as the display.
        if (providerName == null || providerName.equalsIgnoreCase("NONE")) {

            if (tag.hoverText == null || tag.hoverText.isEmpty()){
                return base;
            }else {
                String parsedHover = papiHook.process(player, tag.hoverText);
                return base.hoverEvent(HoverEvent.showText(MM.deserialize(parsedHover)));
            }

        }

        // Per-slot texts shown when the chosen slot is empty.
        MessagesConfig.EmptySlots es = configManager.getMessagesConfig().emptySlots;

        // Names are trimmed and upper-cased before matching, so " item_main_hand" selects the main
        // hand.
        return switch (providerName.toUpperCase().trim()) {

            case "ITEM_MAIN_HAND" ->
                    attachItemHover(player, base, player.getInventory().getItemInMainHand(), es.mainHand);

            case "ITEM_OFF_HAND" ->
                    attachItemHover(player, base, player.getInventory().getItemInOffHand(), es.offHand);

            case "ARMOR_HELMET" ->
                    attachItemHover(player, base, player.getInventory().getHelmet(), es.helmet);

            case "ARMOR_CHESTPLATE" ->
                    attachItemHover(player, base, player.getInventory().getChestplate(), es.chestplate);

            case "ARMOR_LEGGINGS" ->
                    attachItemHover(player, base, player.getInventory().getLeggings(), es.leggings);

            case "ARMOR_BOOTS" ->
                    attachItemHover(player, base, player.getInventory().getBoots(), es.boots);

            // An unknown provider name returns the component as is, without the tag's hoverText.
            default -> base;
        };
    }

    private Component attachItemHover(Player player, Component base, ItemStack item, String rawEmptyText) {
        // Air counts as an empty slot, the same as null.
        if (item == null || item.getType() == Material.AIR) {

            String parsedEmpty = papiHook.process(player, rawEmptyText);

            // In an empty slot, {item} is removed and the hover shows the configured empty-slot
            // text.
            return base
                    .replaceText(builder -> builder.matchLiteral("{item}").replacement(""))
                    .hoverEvent(HoverEvent.showText(MM.deserialize(parsedEmpty)));
        }

        // A custom display name wins over the material's enum name, such as DIAMOND_SWORD for an
        // unnamed sword.
        String name = (item.hasItemMeta() && item.getItemMeta().hasDisplayName())
                ? item.getItemMeta().getDisplayName()
                : item.getType().name();

        // The display name may hold section-sign color codes, hence the legacy serializer. The
        // hover shows the item by its namespaced material key and stack amount only.
        return base.replaceText(builder -> builder.matchLiteral("{item}")
                .replacement(LegacyComponentSerializer.legacySection().deserialize(name)))
                .hoverEvent(HoverEvent.showItem(
                        Key.key(
                                item.getType().getKey().getNamespace(),
                                item.getType().getKey().getKey()
                        ),
                        item.getAmount()
                ));
    }

    private Component resolveClickEvent(Player player, Component base, TagClick clickConfig) {
        // A missing or blank type leaves the tag unclickable; type names compare trimmed and
        // upper-cased.
        if (clickConfig == null || clickConfig.type == null || clickConfig.type.isBlank()) return base;

        String type = clickConfig.type.trim().toUpperCase();

        if (type.equals("NONE")) {
            return base;
        }

        String rawValue = clickConfig.value != null ? clickConfig.value : "";
        // The value has its placeholders filled and is trimmed; if nothing is left, no click is
        // attached.
        String resolvedValue = papiHook.process(player, rawValue).trim();

        if (resolvedValue.isEmpty()) return base;

        ClickEvent event = switch (type) {
            case "OPEN_URL" -> {
                String safeUrl = resolvedValue.startsWith("http://") || resolvedValue.startsWith("https://")
                        ? resolvedValue
                        : "https://" + resolvedValue;
                yield ClickEvent.openUrl(safeUrl);
            }
            // Both command types get a leading slash if it is missing, so spawn becomes /spawn.
            case "RUN_COMMAND" -> ClickEvent.runCommand(ensureSlashPrefix(resolvedValue));
            case "SUGGEST_COMMAND" -> ClickEvent.suggestCommand(ensureSlashPrefix(resolvedValue));
            case "COPY_TO_CLIPBOARD" -> ClickEvent.copyToClipboard(resolvedValue);
            // Unknown types give no click event, and the component is returned unchanged.
            default -> null;
        };

        return event != null ? base.clickEvent(event) : base;
    }

    private String ensureSlashPrefix(String command) {
        return command.startsWith("/") ? command : "/" + command;
    }
}
