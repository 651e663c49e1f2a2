/*
 * Replaces the chat tokens [hp], [target], [pos] and [ping] in a message component with components
 * that show live data about the sender. process checks the feature flag and scans the plain text.
 * For each token the sender has permission for, it runs a replaceText pass whose replacement calls
 * that token's builder. Each builder collects values into a placeholder-substituting function, and
 * buildStandardToken (or the ping builder directly) renders the configured display, a multi-line
 * hover and an optional click action. Every configured string goes through the substitution
 * function first, then papiHook.process, then MiniMessage.
 */
package dev.ua._klaidi4_.stellarchat.systems.livetokens;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.api.model.ChatChannel;
import dev.ua._klaidi4_.stellarchat.config.ConfigManager;
import dev.ua._klaidi4_.stellarchat.config.files.TagClick;
import dev.ua._klaidi4_.stellarchat.config.files.TokensConfig;
import dev.ua._klaidi4_.stellarchat.integration.PlaceholderAPIHook;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.JoinConfiguration;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.event.ClickEvent;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.event.HoverEvent;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.minimessage.MiniMessage;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import dev.ua._klaidi4_.stellarchat.systems.ChatSystem;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Lombok generates a constructor taking configManager and papiHook in declaration order; the
 * static MM is not part of it.
 */
@RequiredArgsConstructor
public class LiveTokenSystem implements ChatSystem {

    private final ConfigManager configManager;
    private final PlaceholderAPIHook papiHook;
    /**
     * One shared MiniMessage instance is used for every deserialize call and for escaping entity
     * names.
     */
    private static final MiniMessage MM = MiniMessage.miniMessage();

    @Override
    public String getId() {
        return "live_tokens";
    }

    @Override
    public Component process(Player sender, Component message, ChatChannel channel) {
        // When disabled, the same message object is returned untouched.
        if (!configManager.getTokensConfig().liveTokensEnabled) return message;

        String plainMessage = PlainTextComponentSerializer.plainText().serialize(message);
        // Every token starts with '[', so a message without one skips all four plain-text checks
        // and replaceText passes.
        if (!plainMessage.contains("[")) return message;

        Component result = message;
        TokensConfig t = configManager.getTokensConfig();

        // [hp]
        if (plainMessage.contains("[hp]") && sender.hasPermission("stellarchat.token.hp")) {
            // The replacement lambda runs once per occurrence, so "[hp] [hp]" builds the token
            // twice. The contains check only decides whether the pass runs at all.
            result = result.replaceText(builder -> builder.matchLiteral("[hp]")
                    .replacement((matchResult, input) -> buildHpToken(sender, t.hp)));
        }

        // [target]
        if (plainMessage.contains("[target]") && sender.hasPermission("stellarchat.token.target")) {
            result = result.replaceText(builder -> builder.matchLiteral("[target]")
                    .replacement((matchResult, input) -> buildTargetToken(sender, t.target)));
        }

        // [pos]
        if (plainMessage.contains("[pos]") && sender.hasPermission("stellarchat.token.pos")) {
            result = result.replaceText(builder -> builder.matchLiteral("[pos]")
                    .replacement((matchResult, input) -> buildPosToken(sender, t.pos)));
        }

        // [ping]
        if (plainMessage.contains("[ping]") && sender.hasPermission("stellarchat.token.ping")) {
            result = result.replaceText(builder -> builder.matchLiteral("[ping]")
                    .replacement((matchResult, input) -> buildPingToken(sender, t.ping)));
        }

        // Tokens the sender lacks permission for are left as literal text.
        return result;
    }

    // --- Data Collectors & Resolvers ---

    private Component buildHpToken(Player player, TokensConfig.TokenSettings cfg) {
        // Rounds to one decimal: 17.46 becomes 174.6, then 175, then 17.5.
        double currentHp = Math.round(player.getHealth() * 10.0) / 10.0;

        AttributeInstance maxHpAttr = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        // Falls back to 20.0 when the player has no max-health attribute instance.
        double maxHp = maxHpAttr != null ? Math.round(maxHpAttr.getValue() * 10.0) / 10.0 : 20.0;

        AttributeInstance armorAttr = player.getAttribute(Attribute.GENERIC_ARMOR);
        double armor = armorAttr != null ? Math.round(armorAttr.getValue() * 10.0) / 10.0 : 0.0;

        // {hp} and {current} both give the rounded current health. The food level is read each
        // time the function is applied, not when it is built.
        Function<String, String> vars = text -> text
                .replace("{player}", player.getName())
                .replace("{hp}", String.valueOf(currentHp))
                .replace("{current}", String.valueOf(currentHp))
                .replace("{max}", String.valueOf(maxHp))
                .replace("{armor}", String.valueOf(armor))
                .replace("{food}", String.valueOf(player.getFoodLevel()));

        return buildStandardToken(player, cfg, vars);
    }

    private Component buildTargetToken(Player player, TokensConfig.TargetGroup cfg) {
        // Single-element arrays let the lambda passed to callSyncMethod hand results back, since a
        // lambda may only capture effectively final locals.
        final Entity[] targetEntityArr = new Entity[1];
        final Block[] targetBlockArr = new Block[1];

        if (Bukkit.isPrimaryThread()) {
            // Ми вже на главному потоці, можна читати напряму
            try {
                // Both lookups reach 6 blocks; any exception leaves the slots null, so the token
                // falls through to the nothing variant.
                targetEntityArr[0] = player.getTargetEntity(6);
                targetBlockArr[0] = player.getTargetBlockExact(6);
            } catch (Exception ignored) {}
        } else {
            // Читаємо безпечно через планувальник
            try {
                // Waits at most 50 ms for the main thread. On timeout or failure, get throws, the
                // exception is ignored, and the token renders as the nothing variant.
                StellarChat.getInstance().getScheduler().callSyncMethod(() -> {
                    targetEntityArr[0] = player.getTargetEntity(6);
                    targetBlockArr[0] = player.getTargetBlockExact(6);
                    return null;
                }).get(50, TimeUnit.MILLISECONDS);
            } catch (Exception ignored) {}
        }

        Entity targetEntity = targetEntityArr[0];
        Block targetBlock = targetBlockArr[0];

        // An entity in sight wins over a block. Its name is escaped so tags in a custom name show
        // literally instead of being parsed by MiniMessage.
        if (targetEntity != null) {
            String entName = MM.escapeTags(targetEntity.getName());
            return buildStandardToken(player, cfg.entity, text -> text.replace("{name}", entName));
        }
        // Air counts as looking at nothing.
        if (targetBlock != null && targetBlock.getType() != Material.AIR) {
            // For example, OAK_LOG becomes "Oak Log".
            String cleanName = formatEnum(targetBlock.getType().name());
            Function<String, String> vars = text -> text
                    .replace("{name}", cleanName)
                    .replace("{x}", String.valueOf(targetBlock.getX()))
                    .replace("{y}", String.valueOf(targetBlock.getY()))
                    .replace("{z}", String.valueOf(targetBlock.getZ()));
            return buildStandardToken(player, cfg.block, vars);
        }

        // The identity function leaves the nothing template's text as configured.
        return buildStandardToken(player, cfg.nothing, text -> text);
    }

    private Component buildPosToken(Player player, TokensConfig.TokenSettings cfg) {
        // Block coordinates are floored, so an x of -0.3 gives -1.
        int x = player.getLocation().getBlockX();
        int y = player.getLocation().getBlockY();
        int z = player.getLocation().getBlockZ();
        String world = player.getWorld().getName();

        Function<String, String> vars = text -> text
                .replace("{x}", String.valueOf(x))
                .replace("{y}", String.valueOf(y))
                .replace("{z}", String.valueOf(z))
                .replace("{world}", world);

        return buildStandardToken(player, cfg, vars);
    }

    private Component buildPingToken(Player player, TokensConfig.PingSettings cfg) {
        int ping = player.getPing();
        String rawDisp;

        // Upper bounds are exclusive. With goodThreshold 100 and mediumThreshold 200, ping 99 is
        // good, 100 is medium and 200 is bad. Because the checks run in order, a mediumThreshold
        // not above goodThreshold never selects medium.
        if (ping < cfg.goodThreshold) {
            rawDisp = cfg.goodDisplay;
        } else if (ping < cfg.mediumThreshold) {
            rawDisp = cfg.mediumDisplay;
        } else {
            rawDisp = cfg.badDisplay;
        }

        Function<String, String> vars = text -> text
                .replace("{ping}", String.valueOf(ping))
                .replace("{player}", player.getName());

        // Uses its own fallback "<gray>[{ping}]" when the display is blank, instead of the "[-]"
        // used by the other tokens.
        Component disp = MM.deserialize(papiHook.process(player, vars.apply(safe(rawDisp, "<gray>[{ping}]"))));
        Component hov = renderMultilineHover(player, cfg.hover, vars);

        return attachDynamicClick(disp.hoverEvent(HoverEvent.showText(hov)), cfg.click, player, vars);
    }

    /**
     * Standardizes rendering logic.
     */
    private Component buildStandardToken(Player player, TokensConfig.TokenSettings cfg, Function<String, String> vars) {
        // A null or blank display becomes "[-]". Values inserted by vars pass through PAPI and
        // then MiniMessage, so tags inside them are parsed unless escaped earlier, as the entity
        // name is.
        Component disp = MM.deserialize(papiHook.process(player, vars.apply(safe(cfg.display, "[-]"))));
        Component hov = renderMultilineHover(player, cfg.hover, vars);

        return attachDynamicClick(disp.hoverEvent(HoverEvent.showText(hov)), cfg.click, player, vars);
    }

    private Component renderMultilineHover(Player player, List<String> lines, Function<String, String> varReplacer) {
        // With no lines, an empty component is still attached as the hover text.
        if (lines == null || lines.isEmpty()) return Component.empty();
        List<Component> comps = lines.stream()
                .map(line -> varReplacer != null ? varReplacer.apply(line) : line)
                .map(line -> papiHook.process(player, line))
                .map(MM::deserialize)
                .collect(Collectors.toList());
        // Lines are joined with newline separators into one multi-line hover.
        return Component.join(JoinConfiguration.newlines(), comps);
    }

    private Component attachDynamicClick(Component base, TagClick clickCfg, Player player, Function<String, String> varReplacer) {
        // A missing or blank click type leaves the component without a click event.
        if (clickCfg == null || clickCfg.type == null || clickCfg.type.isBlank()) return base;

        // Matching is case- and whitespace-insensitive, so " run_command" selects RUN_COMMAND.
        String type = clickCfg.type.trim().toUpperCase();
        if (type.equals("NONE")) return base;

        String rawVal = safe(clickCfg.value, "");

        // Переконуємось, що PAPI скомпілює змінну і відразу видаляємо пустоти навколо результату
        String resolvedVal = papiHook.process(player, varReplacer.apply(rawVal)).trim();

        // A value that resolves to nothing drops the click entirely rather than attaching an empty
        // action.
        if (resolvedVal.isEmpty()) return base;

        // Unrecognised types map to null and leave base unchanged.
        ClickEvent event = switch (type) {
            case "SUGGEST_COMMAND" -> ClickEvent.suggestCommand(ensureSlashPrefix(resolvedVal));
            case "RUN_COMMAND" -> ClickEvent.runCommand(ensureSlashPrefix(resolvedVal));
            case "COPY_TO_CLIPBOARD" -> ClickEvent.copyToClipboard(resolvedVal);
            case "OPEN_URL" -> {
                String safeUrl = (resolvedVal.startsWith("http://") || resolvedVal.startsWith("https://"))
                        ? resolvedVal : "https://" + resolvedVal;
                yield ClickEvent.openUrl(safeUrl);
            }
            default -> null;
        };

        return event != null ? base.clickEvent(event) : base;
    }

    // --- Built-in Helpers ---

    private String safe(String val, String fallback) {
        // Blank strings count as missing, the same as null.
        return (val == null || val.isBlank()) ? fallback : val;
    }

    private String ensureSlashPrefix(String cmd) {
        return cmd.startsWith("/") ? cmd : "/" + cmd;
    }

    private String formatEnum(String raw) {
        // Lowercases the name, splits it on underscores and capitalises each word, then trims the
        // trailing space added after the last word.
        String[] words = raw.toLowerCase().split("_");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            sb.append(Character.toUpperCase(word.charAt(0)))
                    .append(word.substring(1))
                    .append(" ");
        }
        return sb.toString().trim();
    }
}
