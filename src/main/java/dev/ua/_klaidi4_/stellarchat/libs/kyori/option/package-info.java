/**
 * Makes types in this package non-null by default under JSpecify.
 */
@NullMarked
package dev.ua._klaidi4_.stellarchat.libs.kyori.option;

import org.jspecify.annotations.NullMarked;
