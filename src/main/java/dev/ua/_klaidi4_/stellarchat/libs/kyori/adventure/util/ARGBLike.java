package dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.util;

import org.jetbrains.annotations.Range;

/**
 * Marker interface for types that can be converted to alpha-red-green-blue int format.
 */
public interface ARGBLike extends RGBLike {
  /**
   * Gets this alpha component.
   *
   * @return this alpha component
   */
  @Range(from = 0L, to = 255L)
  int alpha();
}
