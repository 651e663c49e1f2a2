package dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.util;

import dev.ua._klaidi4_.stellarchat.libs.kyori.adventure.builder.AbstractBuilder;

import org.jetbrains.annotations.CheckReturnValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type mapping.
 *
 * @param <C> the category type
 * @param <V> the mapped value type
 */
public interface InheritanceAwareMap<C, V> {
  /**
   * Returns the empty type map.
   *
   * @param <K> the type category parameter
   * @param <E> the type value parameter
   * @return the empty type map
   */
  @SuppressWarnings("unchecked")
  static <K, E> @NotNull InheritanceAwareMap<K, E> empty() {
    // One shared instance serves every K and E. The unchecked cast relies on that instance holding
    // no mappings, so no value of the wrong type can ever be read from it.
    return (InheritanceAwareMap<K, E>) InheritanceAwareMapImpl.EMPTY;
  }

  /**
   * Returns a new builder.
   *
   * @param <K> the type category parameter
   * @param <E> the type value parameter
   * @return builder
   */
  static <K, E> @NotNull Builder<K, E> builder() {
    // Each call returns a fresh builder, so two callers never share state through this method.
    return new InheritanceAwareMapImpl.BuilderImpl<>();
  }

  /**
   * Returns a new builder initialized to the contents of an existing map.
   *
   * @param existing the existing map
   * @param <K> the type category parameter
   * @param <E> the type value parameter
   * @return builder
   */
  static <K, E> @NotNull Builder<K, E> builder(final InheritanceAwareMap<? extends K, ? extends E> existing) {
    // The ? extends bounds let a map of narrower types seed a wider builder; for example, an
    // InheritanceAwareMap<Integer, String> can start a Builder<Number, Object>. putAll returns the
    // builder itself, so it is returned directly.
    return new InheritanceAwareMapImpl.BuilderImpl<K, E>().putAll(existing);
  }

  /**
   * Returns whether a {@code clazz} has a mapping.
   *
   * @param type the base type
   * @return whether a mapping exists
   */
  boolean containsKey(final @NotNull Class<? extends C> type);

  /**
   * Returns the value for a given {@code clazz}.
   *
   * @param type the base type
   * @return the mapped value
   */
  @Nullable V get(final @NotNull Class<? extends C> type);

  /**
   * Returns a copied and optionally modified {@link InheritanceAwareMap}.
   *
   * @param type the base type
   * @param value the mapped value
   * @return a new mapping
   */
  @CheckReturnValue
  @NotNull InheritanceAwareMap<C, V> with(final @NotNull Class<? extends C> type, final @NotNull V value);

  /**
   * Returns a copied and optionally modified {@link InheritanceAwareMap}.
   *
   * @param type the base type
   * @return a new mapping
   */
  @CheckReturnValue
  @NotNull InheritanceAwareMap<C, V> without(final @NotNull Class<? extends C> type);

  /**
   * A builder for {@link InheritanceAwareMap}.
   *
   * @param <C> the category type
   * @param <V> the mapped value type
   */
  interface Builder<C, V> extends AbstractBuilder<InheritanceAwareMap<C, V>> {
    /**
     * Sets whether to insert only exact matches.
     *
     * @param strict whether to use strict mode
     * @return {@code this}
     */
    @NotNull Builder<C, V> strict(final boolean strict);

    /**
     * Maps a {@code clazz} to a {@code value}.
     *
     * @param type a class
     * @param value a value
     * @return {@code this}
     */
    @NotNull Builder<C, V> put(final @NotNull Class<? extends C> type, final @NotNull V value);

    /**
     * Removes {@code clazz} from the mapping.
     *
     * @param clazz a class
     * @return {@code this}
     */
    @NotNull Builder<C, V> remove(final @NotNull Class<? extends C> clazz);

    /**
     * Adds all of the mappings.
     *
     * @param map a map
     * @return {@code this}
     */
    @NotNull Builder<C, V> putAll(final @NotNull InheritanceAwareMap<? extends C, ? extends V> map);
  }
}
