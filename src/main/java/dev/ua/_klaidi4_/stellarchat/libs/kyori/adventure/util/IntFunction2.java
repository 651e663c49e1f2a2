package dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.util;

/**
 * An {@code IntFunction2} accepts two {@code int} parameters and returns a result.
 *
 * @param <R> the function result type
 */
@FunctionalInterface
public interface IntFunction2<R> {
  /**
   * Applies this function to the given arguments.
   *
   * @param first a first argument to the function
   * @param second a second argument to the function
   * @return the result of the function
   */
  R apply(final int first, final int second);
}
