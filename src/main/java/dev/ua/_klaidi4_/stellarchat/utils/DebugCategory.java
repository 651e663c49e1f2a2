/*
 * Tags for debug lines; ERROR, WARNING and INFO always reach the console.
 */
package dev.ua._klaidi4_.stellarchat.utils;

public enum DebugCategory {
    CHAT, FORMAT, FILTER, PLACEHOLDER, COMMAND, CONFIG, DATABASE, ERROR, WARNING, INFO
}
