package dev.ua._klaidi4_.stellarchat.nms;

import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.nms.systems.ChatBubbleOptions;

/**
 * Handle to a spawned chat bubble: change its text, animate it out and then run a callback, remove
 * it at once, or test whether it still exists.
 */
public interface BubbleEntity {
    void updateText(Component newText);
    void animateOutAndRemove(ChatBubbleOptions options, Runnable onComplete);
    void remove();
    boolean isValid();
}
