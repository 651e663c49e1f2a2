package dev.ua._klaidi4_.stellarchat.systems.moderation;

/**
 * What to do with messages that have too many capital letters.
 */
public enum CapsAction {
    BLOCK,      // Block messages with too many CAPS letters
    LOWERCASE   // Convert all CAPS letters to lowercase
}
