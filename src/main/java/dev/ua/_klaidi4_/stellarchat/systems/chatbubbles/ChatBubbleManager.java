/*
 * Shows chat messages as floating bubbles above players, with at most one bubble per player UUID.
 * addMessage defers its work through the scheduler's runSync. It then either appends a line to the
 * player's live bubble and restarts its despawn timer, or spawns a new entity through the NMS
 * handler. Each bubble's delayed despawn task plays the out sound, animates the entity away and
 * then drops the map entry. cleanup cancels every timer, removes every entity and resets the
 * warning state, running inline when already on the primary thread.
 */
package dev.ua._klaidi4_.stellarchat.systems.chatbubbles;

import dev.ua._klaidi4_.stellarchat.StellarChat;
import dev.ua._klaidi4_.stellarchat.libs.fastutil.objects.Object2ObjectMaps;
import dev.ua._klaidi4_.stellarchat.libs.fastutil.objects.Object2ObjectOpenHashMap;
import dev.ua._klaidi4_.stellarchat.libs.fastutil.objects.ObjectOpenHashSet;
import dev.ua._klaidi4_.stellarchat.libs.fastutil.objects.ObjectSets;
import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.nms.BubbleEntity;
import dev.ua._klaidi4_.stellarchat.nms.systems.ChatBubbleOptions;
import dev.ua._klaidi4_.stellarchat.scheduler.PlatformTask;
import dev.ua._klaidi4_.stellarchat.utils.Colorize;
import dev.ua._klaidi4_.stellarchat.utils.Debug;
import dev.ua._klaidi4_.stellarchat.utils.DebugCategory;

import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class ChatBubbleManager {

    /**
     * Keyed by player UUID, so a player has one tracked bubble; fastutil's wrapper makes each
     * single get, put or remove call atomic.
     */
    private final Map<UUID, ActiveBubble> activeBubbles = Object2ObjectMaps.synchronize(new Object2ObjectOpenHashMap<>());

    /**
     * Lets the unsupported-version warning print once, until cleanup resets it.
     */
    private boolean nmsWarningLogged = false;
    private final Set<UUID> unsupportedNmsWarnedPlayers = ObjectSets.synchronize(new ObjectOpenHashSet<>());
    /**
     * Static, so shared by all instances; keys are upper-cased sound names mapped to resolved
     * Sound constants.
     */
    private static final Map<String, Sound> SOUND_CACHE = new ConcurrentHashMap<>();

    public void addMessage(Player player, Component message, ChatBubbleOptions options) {
        StellarChat.getInstance().getScheduler().runSync(() -> {
            // The player may have left before the scheduled run; then nothing is shown.
            if (!player.isOnline()) return;

            // Without an NMS handler no bubble can be spawned, so the message is dropped without a
            // warning.
            if (StellarChat.getInstance().getNmsHandler() == null) return;

            Component finalMessage = applyPrefixSuffix(message, options);

            ActiveBubble bubble = activeBubbles.get(player.getUniqueId());

            // An entry is reused only while its entity still exists; a stale entry falls through
            // to spawning, and its map slot is overwritten below.
            if (bubble != null && bubble.entity != null && bubble.entity.isValid()) {
                // Cancelling first stops the old timer from despawning the bubble while it is
                // extended; the new timer scheduled below restarts the full duration on every
                // message.
                cancelDespawn(bubble);
                bubble.lines.add(finalMessage);
                // Drops the oldest lines down to the cap: with a max of 3 and lines A, B, C,
                // adding D leaves B, C, D. A cap of zero or less empties the list.
                while (bubble.lines.size() > options.getMaxCount()) {
                    bubble.lines.removeFirst();
                }
                bubble.entity.updateText(buildCombinedComponent(bubble.lines));
                bubble.despawnTask = scheduleDespawn(player, bubble, options);

            } else {
                BubbleEntity newEntity = StellarChat.getInstance().getNmsHandler().spawnBubble(player, options, finalMessage);

                // A null entity means this server can't spawn the display; nothing is tracked, so
                // the next message tries spawning again.
                if (newEntity == null) {
                    if (!nmsWarningLogged) {
                        nmsWarningLogged = true;
                        Debug.debug(DebugCategory.WARNING, "Chat Bubbles are enabled in one or more channels,");
                        Debug.debug(DebugCategory.WARNING, "but this server version does not support TextDisplay entities.");
                        Debug.debug(DebugCategory.WARNING, "Chat Bubbles require Minecraft 1.19.4 or newer. Bubbles will be invisible.");
                        Debug.debug(DebugCategory.WARNING, "[(This warning will not repeat during this server session.)");
                    }
                    return;
                }

                // The in-sound plays only when a bubble is newly spawned, not when a line is added
                // to one.
                playSound(player, options.getAnimInSound(), options.getAnimInSoundVolume(), options.getAnimInSoundPitch(), options.isAnimInSoundEnabled(), options.isAnimInSoundDisableForSelf());

                ActiveBubble newBubble = new ActiveBubble();
                newBubble.entity = newEntity;
                newBubble.lines.add(finalMessage);
                newBubble.despawnTask = scheduleDespawn(player, newBubble, options);

                // Replaces any stale entry for this player; the stale bubble's timer can't remove
                // this one because its removal is conditional on its own bubble.
                activeBubbles.put(player.getUniqueId(), newBubble);
            }
        });
    }

    /**
     * Cancels each pending timer before removing its entity, so no despawn runs later against a
     * removed entity. It then clears all tracked state, so the version warning can print again,
     * and lets the NMS handler clean up.
     */
    public void cleanup() {
        Runnable cleanupTask = () -> {
            for (ActiveBubble bubble : activeBubbles.values()) {
                cancelDespawn(bubble);
                if (bubble.entity != null) {
                    bubble.entity.remove();
                }
            }
            activeBubbles.clear();
            nmsWarningLogged = false;
            unsupportedNmsWarnedPlayers.clear();

            if (StellarChat.getInstance().getNmsHandler() != null) {
                StellarChat.getInstance().getNmsHandler().cleanup();
            }
        };

        // On the primary thread the work happens at once; from any other thread it is handed to
        // the scheduler's sync runner.
        if (Bukkit.isPrimaryThread()) {
            cleanupTask.run();
        } else {
            StellarChat.getInstance().getScheduler().runSync(cleanupTask);
        }
    }

    /**
     * The map entry is removed only after the out-animation finishes, or at once if the entity is
     * gone, and only while it still holds this bubble, so a newer bubble keeps its entry.
     */
    private PlatformTask scheduleDespawn(Player player, ActiveBubble bubble, ChatBubbleOptions options) {
        return StellarChat.getInstance().getScheduler().runSyncDelayed(() -> {
            playSound(player, options.getAnimOutSound(), options.getAnimOutSoundVolume(), options.getAnimOutSoundPitch(), options.isAnimOutSoundEnabled(), options.isAnimOutSoundDisableForSelf());
            if (bubble.entity != null && bubble.entity.isValid()) {
                bubble.entity.animateOutAndRemove(options, () -> activeBubbles.remove(player.getUniqueId(), bubble));
            } else {
                activeBubbles.remove(player.getUniqueId(), bubble);
            }
        }, options.getDurationTicks());
    }

    /**
     * Nulling the field after cancelling makes repeated calls harmless.
     */
    private void cancelDespawn(ActiveBubble bubble) {
        if (bubble.despawnTask != null) {
            bubble.despawnTask.cancel();
            bubble.despawnTask = null;
        }
    }

    /**
     * Joins the lines with newlines, oldest on top: [A, B, C] becomes A, newline, B, newline, C.
     * An empty list gives an empty component.
     */
    private Component buildCombinedComponent(LinkedList<Component> lines) {
        if (lines.isEmpty()) return Component.empty();

        Component combined = lines.get(0);
        for (int i = 1; i < lines.size(); i++) {
            combined = combined.append(Component.newline()).append(lines.get(i));
        }
        return combined;
    }

    /**
     * Prefix and suffix are config strings parsed with Colorize; null or empty ones are skipped. A
     * prefix "[" and a suffix "]" turn hi into [hi].
     */
    private Component applyPrefixSuffix(Component message, ChatBubbleOptions options) {
        Component result = message;
        String prefix = options.getPrefix();
        String suffix = options.getSuffix();

        if (prefix != null && !prefix.isEmpty()) {
            result = Colorize.parse(prefix).append(result);
        }
        if (suffix != null && !suffix.isEmpty()) {
            result = result.append(Colorize.parse(suffix));
        }

        return result;
    }

    /**
     * Returns without sound when it is disabled, has no name, or has a name that doesn't resolve.
     */
    private void playSound(Player player, String soundName, float volume, float pitch, boolean enabled, boolean disableForSelf) {
        if (!enabled || soundName == null || soundName.isEmpty()) return;

        // Names are upper-cased, so config case doesn't matter. A failed lookup returns null, and
        // ConcurrentHashMap records no mapping for null, so an unknown name is looked up and
        // warned about again on every play.
        Sound sound = SOUND_CACHE.computeIfAbsent(soundName.toUpperCase(), key -> {
            try {
                return Sound.valueOf(key);
            } catch (IllegalArgumentException e) {
                Debug.debug(DebugCategory.WARNING, "Unknown bubble sound '" + soundName + "' in channels config. Check your config!");
                return null;
            }
        });

        if (sound == null) return;

        // Sounds play at the sender to the players in the sender's world; the sender is left out
        // when disabled for self.
        for (Player listener : player.getWorld().getPlayers()) {
            if (disableForSelf && listener.equals(player)) continue;
            listener.playSound(player.getLocation(), sound, volume, pitch);
        }
    }
}
