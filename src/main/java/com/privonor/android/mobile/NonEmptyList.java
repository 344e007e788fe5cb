/*
 * Holds a list known to have at least one element as a head plus a tail list. The public factory
 * of() gives none for null or empty input.
 */
package com.privonor.android.mobile;

import java.util.Collections;
import java.util.List;

final class NonEmptyList<T> {
  private final T first;
  private final List<T> remaining;

  private NonEmptyList(final T first, final List<T> remaining) {
    this.first = first;
    this.remaining = remaining;
  }

  /**
   * Keeps the head and appends the given list to the tail.
   */
  public NonEmptyList<T> concat(final List<T> list) {
    return new NonEmptyList<>(first,
        (remaining != null)
            ? ListUtils.concat(remaining, list)
            : UnmodifiableListCopy.copyOf(list));
  }

  public NonEmptyList<T> concat(final NonEmptyList<T> other) {
    return concat(other.toList());
  }

  public T getFirst() {
    return first;
  }

  /**
   * None when the list had exactly one element.
   */
  public Maybe<NonEmptyList<T>> getRemaining() {
    return of(remaining);
  }

  public List<T> toList() {
    return ListUtils.concat(Collections.singletonList(first), remaining);
  }

  public static <U> Maybe<NonEmptyList<U>> of(final List<U> list) {
    return Maybe
        .ofNullable(list)
        .filter((final List<U> value) -> !value.isEmpty())
        .map((final List<U> value) -> new NonEmptyList<>(value.get(0), UnmodifiableListCopy.copyOf(value.subList(1, value.size()))));
  }
}
