package dev.ua._klaidi4_.stellarchat.systems.moderation;

import dev.ua._klaidi4_.stellarchat.config.files.ModerationConfig;

public class AntiCapsSystem {

    /**
     * Returns the message unchanged, lower-cased (LOWERCASE), or null when it must be blocked
     * (BLOCK). Only messages of at least minCapsLength characters are checked, and only letters
     * count towards the percentage.
     */
    public static String process(String message, ModerationConfig config) {
        if (message.length() < config.minCapsLength) return message;

        int letters = 0;
        int upper = 0;
        for (int i = 0; i < message.length(); i++) {
            char c = message.charAt(i);
            if (Character.isLetter(c)) {
                letters++;
                if (Character.isUpperCase(c)) upper++;
            }
        }

        // With 50, 6 capitals among 10 letters (60%) are over the limit and 5 (50%) are not.
        if (letters == 0 || upper * 100 <= config.capsPercentage * letters) return message;

        return config.capsAction == CapsAction.BLOCK ? null : message.toLowerCase();
    }
}
