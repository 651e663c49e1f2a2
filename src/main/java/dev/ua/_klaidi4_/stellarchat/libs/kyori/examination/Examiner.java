package dev.ua._klaidi4_.stellarchat.libs.kyori.examination;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Examines values in order to provide useful representations.
 *
 * @param <R> the result type
 */
public interface Examiner<R> {
  /**
   * Examine some thing.
   *
   * @param examinable the thing
   * @return some result
   */
  default @NotNull R examine(final @NotNull Examinable examinable) {
    // Implementations only have to handle the name and properties overload to cover every
    // Examinable. The name and property stream are each requested once here, and the Stream is
    // passed on unconsumed. The receiving overload may therefore traverse it only once, since a
    // Java Stream cannot be replayed. The primitive and primitive-array overloads below let a call
    // such as examine(5) bind to the int version instead of boxing into examine(Object). Only the
    // array, Object and String overloads accept null. Each one must still return a non-null
    // result, so a null input has to be turned into some representation rather than passed back as
    // null.
    return this.examine(examinable.examinableName(), examinable.examinableProperties());
  }

  /**
   * Examine some thing.
   *
   * @param name the name
   * @param properties the properties
   * @return some result
   */
  @NotNull R examine(final @NotNull String name, final @NotNull Stream<? extends ExaminableProperty> properties);

  /**
   * Examines a value.
   *
   * @param value the value to examine
   * @return some result
   */
  @NotNull R examine(final @Nullable Object value);

  /**
   * Examines a {@code boolean} value.
   *
   * @param value the value to examine
   * @return some string
   */
  @NotNull R examine(final boolean value);

  /**
   * Examines a {@code boolean[]} value.
   *
   * @param values the value to examine
   * @return some string
   */
  @NotNull R examine(final boolean @Nullable [] values);

  /**
   * Examines a {@code byte} value.
   *
   * @param value the value to examine
   * @return some string
   */
  @NotNull R examine(final byte value);

  /**
   * Examines a {@code byte[]} value.
   *
   * @param values the value to examine
   * @return some string
   */
  @NotNull R examine(final byte @Nullable [] values);

  /**
   * Examines a {@code char} value.
   *
   * @param value the value to examine
   * @return some string
   */
  @NotNull R examine(final char value);

  /**
   * Examines a {@code char[]} value.
   *
   * @param values the value to examine
   * @return some string
   */
  @NotNull R examine(final char @Nullable [] values);

  /**
   * Examines a {@code double} value.
   *
   * @param value the value to examine
   * @return some string
   */
  @NotNull R examine(final double value);

  /**
   * Examines a {@code double[]} value.
   *
   * @param values the value to examine
   * @return some string
   */
  @NotNull R examine(final double @Nullable [] values);

  /**
   * Examines a {@code float} value.
   *
   * @param value the value to examine
   * @return some string
   */
  @NotNull R examine(final float value);

  /**
   * Examines a {@code float[]} value.
   *
   * @param values the value to examine
   * @return some string
   */
  @NotNull R examine(final float @Nullable [] values);

  /**
   * Examines an {@code int} value.
   *
   * @param value the value to examine
   * @return some string
   */
  @NotNull R examine(final int value);

  /**
   * Examines an {@code int[]} value.
   *
   * @param values the value to examine
   * @return some string
   */
  @NotNull R examine(final int @Nullable [] values);

  /**
   * Examines a {@code long} value.
   *
   * @param value the value to examine
   * @return some string
   */
  @NotNull R examine(final long value);

  /**
   * Examines a {@code long[]} value.
   *
   * @param values the value to examine
   * @return some string
   */
  @NotNull R examine(final long @Nullable [] values);

  /**
   * Examines a {@code short} value.
   *
   * @param value the value to examine
   * @return some string
   */
  @NotNull R examine(final short value);

  /**
   * Examines a {@code short[]} value.
   *
   * @param values the value to examine
   * @return some string
   */
  @NotNull R examine(final short @Nullable [] values);

  /**
   * Examines a {@link String} value.
   *
   * @param value the value to examine
   * @return some string
   */
  @NotNull R examine(final @Nullable String value);
}
