package dev.ua._klaidi4_.stellarchat.systems.moderation;

/**
 * What to do when a message contains a blocked word.
 */
public enum FilterAction {
    BLOCK,   // Block messages with filtered words
    REPLACE  // Replace filtered words with replacement text
}
