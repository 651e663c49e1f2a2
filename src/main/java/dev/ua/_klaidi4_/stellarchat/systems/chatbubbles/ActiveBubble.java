/*
 * Mutable state for one player's live bubble: the shown entity, its pending despawn timer, and its
 * lines, oldest first.
 */
package dev.ua._klaidi4_.stellarchat.systems.chatbubbles;

import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.text.Component;
import dev.ua._klaidi4_.stellarchat.nms.BubbleEntity;
import dev.ua._klaidi4_.stellarchat.scheduler.PlatformTask;

import java.util.LinkedList;

public class ActiveBubble {
    public BubbleEntity entity;
    public PlatformTask despawnTask;
    public final LinkedList<Component> lines = new LinkedList<>();
}
