/*
 * Blocks a message that repeats the user's last accepted message, ignoring case, within
 * antiSpamDelay seconds; an accepted message replaces the stored text and time, and a blocked one
 * leaves them unchanged.
 */
package dev.ua._klaidi4_.stellarchat.systems.moderation;

import dev.ua._klaidi4_.stellarchat.api.model.ChatUser;
import dev.ua._klaidi4_.stellarchat.config.files.ModerationConfig;

public class AntiSpamSystem {

    public static boolean check(ChatUser user, String message, ModerationConfig config) {
        String last = user.getLastMessage();
        if (last != null && last.equalsIgnoreCase(message)) {
            // Truncated to whole seconds, so a repeat after 2.9 s counts as 2 and is still blocked
            // when the delay is 3.
            long passed = (System.currentTimeMillis() - user.getLastMessageTime()) / 1000;
            if (passed < config.antiSpamDelay) return false;
        }

        user.setLastMessage(message);
        user.setLastMessageTime(System.currentTimeMillis());
        return true;
    }
}
