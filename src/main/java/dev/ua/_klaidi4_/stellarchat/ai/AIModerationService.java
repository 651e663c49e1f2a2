/*
 * Screens a prompt before it reaches a provider, rejecting it when it is too long or contains any
 * banned word.
 */
package dev.ua._klaidi4_.stellarchat.ai;

import dev.ua._klaidi4_.stellarchat.config.files.AIConfig;

public class AIModerationService {

    private final AIConfig.Safety config;

    public AIModerationService(AIConfig.Safety config) {
        this.config = config;
    }

    public boolean isSafe(String prompt) {
        if (prompt.length() > config.maxPromptLength) {
            return false;
        }

        String lowerPrompt = prompt.toLowerCase();
        for (String word : config.bannedWords) {
            // Plain case-insensitive substring match, so a banned "bad" also blocks "badge".
            if (lowerPrompt.contains(word.toLowerCase())) {
                return false;
            }
        }
        return true;
    }
}
