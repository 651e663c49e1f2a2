/*
 * Per-player chat state: active channel, mute and spy flags, ignore list and ignore-all flag, last
 * messaged player, last message text and time, and cached placeholder values.
 */
package dev.ua._klaidi4_.stellarchat.api.model;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

public interface ChatUser {
    UUID getUuid();
    String getUsername();
    String getActiveChannel();

    boolean isMuted();
    void setMuted(boolean mute);

    boolean isSpyEnabled();
    void setSpyEnabled(boolean enable);

    Set<UUID> getIgnoredPlayers();
    boolean isIgnoringAll();
    void setIgnoringAll(boolean ignore);
    boolean isIgnoring(UUID uuid);

    UUID getLastMessagedPlayer();
    void setLastMessagedPlayer(UUID uuid);

    void setActiveChannel(String channelId);
    String getLastMessage();
    void setLastMessage(String message);
    long getLastMessageTime();
    void setLastMessageTime(long time);

    Map<String, String> getCachedPlaceholders();
}
