/**
 * Applies JSpecify null-marking, so unannotated types here default to non-null.
 */
@NullMarked
package dev.ua._klaidi4_.stellarchat.libs.kyori.option.value;

import org.jspecify.annotations.NullMarked;
