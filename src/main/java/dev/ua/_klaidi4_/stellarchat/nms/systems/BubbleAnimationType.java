/*
 * The three animation styles a bubble can use, picked separately for showing and hiding.
 */
package dev.ua._klaidi4_.stellarchat.nms.systems;

public enum BubbleAnimationType {
    SCALE,
    FADE,
    NONE
}
