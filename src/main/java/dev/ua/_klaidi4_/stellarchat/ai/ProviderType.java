/*
 * Names the four AI backends, used as provider map keys and fallback chain entries.
 */
package dev.ua._klaidi4_.stellarchat.ai;

public enum ProviderType {
    GEMINI, GROK, GROQ, OPENROUTER
}
