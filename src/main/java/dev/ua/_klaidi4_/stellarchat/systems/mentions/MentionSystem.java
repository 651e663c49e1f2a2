/*
 * Turns @name mentions in a chat component into formatted text and notifies the mentioned players.
 * process scans the plain text with MENTION_PATTERN and resolves each match to online players:
 * everyone, one player from the user manager's name map, or the members of a permission group. It
 * then applies a per-sender cooldown kept in the static COOLDOWNS map and replaces the tag in the
 * component. The replacement fires a cancellable MentionEvent per target, bumps that target's
 * mention count, plays the configured sound and particle, and returns the configured format.
 */
package dev.ua._klaidi4_.stellarchat.systems.mentions;

import dev.ua._klaidi4_.stellarchat.api.events.MentionEvent;
import dev.ua._klaidi4_.stellarchat.api.model.ChatChannel;
import dev.ua._klaidi4_.stellarchat.config.files.TagsConfig;
import dev.ua._klaidi4_.stellarchat.core.UserManager;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import dev.ua._klaidi4_.stellarchat.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class MentionSystem {

    private static final Pattern MENTION_PATTERN = Pattern.compile("@([a-zA-Z0-9_\\-]{1,24})");
    /**
     * Last mention time in milliseconds per sender UUID, shared by all calls and threads.
     */
    private static final Map<UUID, Long> COOLDOWNS = new ConcurrentHashMap<>();

    public static Component process(Player sender, Component message, ChatChannel channel, TagsConfig config, UserManager userManager) {
        if (!config.mentions.enabled || !channel.allowsMentions()) return message;

        String plain = PlainTextComponentSerializer.plainText().serialize(message);
        // ОПТИМІЗАЦІЯ: Якщо немає тегу - виходимо
        if (!plain.contains("@")) return message;

        TagsConfig.MentionsConfig settings = config.mentions;
        Map<String, UUID> nameCache = userManager.getNameToUuid();
        Component result = message;

        Matcher m = MENTION_PATTERN.matcher(plain);

        while (m.find()) {
            String mentionedName = m.group(1);
            String mentionTag = "@" + mentionedName;

            boolean isEveryone = mentionedName.equalsIgnoreCase("everyone");
            List<Player> targets = new ArrayList<>();

            if (isEveryone) {
                if (settings.allowEveryone && sender.hasPermission("stellarchat.mention.everyone")) {
                    targets.addAll(Bukkit.getOnlinePlayers());
                }
            } else {
                // The lookup uses the lowercased name, so it only hits when the map's keys are
                // lowercase.
                UUID targetUuid = nameCache.get(mentionedName.toLowerCase());
                if (targetUuid != null) {
                    Player target = Bukkit.getPlayer(targetUuid);
                    if (target != null && target.isOnline()) {
                        targets.add(target);
                    }
                }
                else if (settings.allowRoles && sender.hasPermission("stellarchat.mention.role." + mentionedName.toLowerCase())) {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        if (p.hasPermission("group." + mentionedName.toLowerCase())) {
                            targets.add(p);
                        }
                    }
                }
            }

            // Mentions with no resolved targets stay as plain text and do not consume the
            // cooldown.
            if (targets.isEmpty()) continue;

            // The cooldown is in seconds: with cooldown 5, a previous mention at 1000 ms and now
            // 4000 ms, 3000 < 5000 skips it. There is one timestamp per sender, so a second
            // mention in the same message is skipped too.
            if (!sender.hasPermission("stellarchat.mention.bypasscooldown") && settings.cooldown > 0) {
                long now = System.currentTimeMillis();
                long last = COOLDOWNS.getOrDefault(sender.getUniqueId(), 0L);
                if (now - last < settings.cooldown * 1000L) continue;
                COOLDOWNS.put(sender.getUniqueId(), now);
            }

            // Notifications and counters run inside the replacement, so they fire for each
            // occurrence replaced in the component.
            result = result.replaceText(builder -> builder
                    // The tag must not run on into more name characters, so @Al leaves @Alice alone.
                    .match(Pattern.quote(mentionTag) + "(?![a-zA-Z0-9_\\-])")
                    .replacement((matchResult, input) -> {
                        for (Player target : targets) {
                            MentionEvent event = new MentionEvent(sender, target);
                            Bukkit.getPluginManager().callEvent(event);
                            // A cancelled event skips that target's count, sound and particle, but
                            // the tag is still formatted.
                            if (event.isCancelled()) continue;
                            ChatUser mentioned = userManager.getUser(target);
                            if (mentioned != null) mentioned.setMentionCount(mentioned.getMentionCount() + 1);

                            if (settings.sound != null && !settings.sound.isEmpty()) {
                                try {
                                    // An unknown sound name throws IllegalArgumentException, which
                                    // is ignored so the remaining effects still run.
                                    Sound s = Sound.valueOf(settings.sound.toUpperCase());
                                    target.playSound(target.getLocation(), s, 1f, 1f);
                                } catch (IllegalArgumentException ignored) {}
                            }
                            if (settings.particle != null && !settings.particle.isEmpty()) {
                                try {
                                    Particle particle = Particle.valueOf(settings.particle.toUpperCase());
                                    // Spawns 10 particles one block above the target's feet,
                                    // spread 0.5 on each axis, at speed 0.1.
                                    target.spawnParticle(particle, target.getLocation().add(0, 1, 0), 10, 0.5, 0.5, 0.5, 0.1);
                                } catch (IllegalArgumentException ignored) {}
                            }
                        }

                        // Inserts the name as typed, not the player's own casing; for @everyone
                        // this is "everyone".
                        String formatted = settings.format.replace("{player}", mentionedName);
                        return Colorize.parse(formatted);
                    })
            );
        }

        return result;
    }
}
