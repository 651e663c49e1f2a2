/*
 * Holds one player's chat state: identity, active channel (starting as "local"), per-channel
 * cooldowns, a pending confirmation, the last message and its time, an ignore list, and mute and
 * spy flags. The collection getters rebuild any collection they find null, so an instance whose
 * fields were left null, such as by a deserializer that skips field initializers, still returns a
 * usable synchronized collection. The pending-message helpers wrap a single PendingConfirmation,
 * so message, channel and time are set and cleared together.
 */
package dev.ua._klaidi4_.stellarchat.model;

import dev.ua._klaidi4_.stellarchat.libs.fastutil.objects.Object2ObjectMaps;
import dev.ua._klaidi4_.stellarchat.libs.fastutil.objects.Object2ObjectOpenHashMap;
import dev.ua._klaidi4_.stellarchat.libs.fastutil.objects.ObjectOpenHashSet;
import dev.ua._klaidi4_.stellarchat.libs.fastutil.objects.ObjectSets;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@Getter
@RequiredArgsConstructor
public class ChatUser implements dev.ua._klaidi4_.stellarchat.api.model.ChatUser {
    private final UUID   uuid;
    private final String username;
    @Setter
    private String activeChannel = "local";
    /**
     * Synchronized so single map calls from different threads do not corrupt it; read it through
     * getChannelCooldowns, which handles a null field.
     */
    private transient Map<String, Long> channelCooldowns = Object2ObjectMaps.synchronize(new Object2ObjectOpenHashMap<>());

    /**
     * Creates the map on first access if the field is null, so callers never have to check for
     * null.
     */
    public Map<String, Long> getChannelCooldowns() {
        if (channelCooldowns == null) {
            channelCooldowns = Object2ObjectMaps.synchronize(new Object2ObjectOpenHashMap<>());
        }
        return channelCooldowns;
    }
    @Setter
    private transient PendingConfirmation pendingConfirmation;
    @Setter
    private transient String lastMessage;
    /** How many times this player has been mentioned since joining. */
    @Setter
    private transient int mentionCount;
    @Setter
    private transient long   lastMessageTime;
    @Setter
    private transient UUID   lastMessagedPlayer;

    @Getter
    @RequiredArgsConstructor
    public static class PendingConfirmation {
        private final String channelId;
        private final String message;
        private final long timestamp;
    }
    /**
     * Unlike most state here this set is not transient, so it is kept by serialization along with
     * uuid, username, activeChannel, ignoringAll and spyEnabled.
     */
    private Set<UUID> ignoredPlayers = ObjectSets.synchronize(new ObjectOpenHashSet<>());

    @Override
    public Set<UUID> getIgnoredPlayers() {
        if (ignoredPlayers == null) {
            ignoredPlayers = ObjectSets.synchronize(new ObjectOpenHashSet<>());
        }
        return ignoredPlayers;
    }
    @Setter
    private boolean  ignoringAll = false;
    /**
     * Transient, so unlike ignoringAll and spyEnabled a mute is not carried through serialization.
     */
    @Setter
    private transient boolean    muted      = false;
    @Setter
    private boolean  spyEnabled = false;

    private transient Map<String, String> cachedPlaceholders = new ConcurrentHashMap<>();

    /**
     * Reads only the per-player set; ignoringAll is for private messages, which check it on their
     * own.
     */
    @Override
    public boolean isIgnoring(UUID uuid) {
        return getIgnoredPlayers().contains(uuid);
    }

    /**
     * Sets the message and its time in one call so the two stay a matching pair.
     */
    public void setLastMessage(String message, long time) {
        this.lastMessage     = message;
        this.lastMessageTime = time;
    }

    /**
     * Returns null when nothing is pending.
     */
    public String getPendingMessage() {
        return pendingConfirmation != null ? pendingConfirmation.getMessage() : null;
    }

    /**
     * Returns 0 when nothing is pending, so a time of 0 means there is no confirmation.
     */
    public long getPendingMessageTime() {
        return pendingConfirmation != null ? pendingConfirmation.getTimestamp() : 0L;
    }

    /**
     * Records the channel active at call time, so a later channel switch does not change which
     * channel the confirmation belongs to.
     */
    public void setPendingMessage(String message, long timestamp) {
        this.pendingConfirmation = new PendingConfirmation(this.activeChannel, message, timestamp);
    }

    public void clearPendingMessage() {
        this.pendingConfirmation = null;
    }

    @Override
    public Map<String, String> getCachedPlaceholders() {
        // Lazily recreated like the other collections; a ConcurrentHashMap rejects null keys and
        // values.
        if (cachedPlaceholders == null) {
            cachedPlaceholders = new ConcurrentHashMap<>();
        }
        return cachedPlaceholders;
    }
}
