/*
 * An immutable set of settings for one chat bubble: how long it lasts, how its text looks, where
 * it sits, how many can stack, and separate show and hide animations, each with an optional sound.
 * Lombok generates a getter for each field and a single constructor that takes every field.
 */
package dev.ua._klaidi4_.stellarchat.nms.systems;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ChatBubbleOptions {
    private final int durationTicks;
    private final String backgroundColorHex;

    private final boolean shadowed;
    private final int textOpacity;
    private final int lineWidth;

    private final double scale;
    private final double heightOffset;
    private final boolean seeThrough;
    private final float viewRange;

    private final String prefix;
    private final String suffix;
    private final int maxCount;
    private final double spacing;

    private final BubbleAnimationType animInType;
    private final int animInDurationTicks;
    private final boolean animInSoundEnabled;
    private final String animInSound;
    private final float animInSoundVolume;
    private final float animInSoundPitch;
    private final boolean animInSoundDisableForSelf;

    private final BubbleAnimationType animOutType;
    private final int animOutDurationTicks;
    private final boolean animOutSoundEnabled;
    private final String animOutSound;
    private final float animOutSoundVolume;
    private final float animOutSoundPitch;
    private final boolean animOutSoundDisableForSelf;

}
