/*
 * Static helpers that branch on an Optional with callbacks or build one from a condition; each
 * supplier runs only on the branch that needs it.
 */
package com.privonor.android.mobile;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

final class OptionalUtils {
  /**
   * Empty gives false; otherwise the answer from body is returned.
   */
  public static <T> boolean contains(final Optional<T> optional,
      final Function<T, Boolean> body) {
    return fold(optional, body, () -> false);
  }

  public static <T, U> U fold(final Optional<T> optional,
      final Function<T, ? extends U> some,
      final Supplier<? extends U> none) {
    if (optional.isPresent()) {
      return some.apply(optional.get());
    } else {
      return none.get();
    }
  }

  public static <T> Optional<T> of(final boolean condition,
      final Supplier<? extends T> body) {
    // A null result from body also gives empty.
    return (condition ? Optional.ofNullable(body.get()) : Optional.empty());
  }

  public static <T> Optional<T> ofFlat(final boolean condition,
      final Supplier<? extends Optional<? extends T>> body) {
    if (condition) {
      // A null outer Optional and an empty inner one both give empty.
      return Optional.ofNullable(body.get()).map((final Optional<? extends T> opt) -> (T) opt.orElse(null));
    } else {
      return Optional.empty();
    }
  }

  public static <T> Optional<T> or(final Optional<T> optional,
      final Supplier<? extends Optional<? extends T>> other) {
    if (optional.isPresent()) {
      return optional;
    } else {
      // The supplier must not return null, or requireNonNull throws NullPointerException.
      @SuppressWarnings("unchecked") final Optional<T> otherOptional = (Optional<T>) other.get();
      return Objects.requireNonNull(otherOptional);
    }
  }

  /**
   * Like fold, but for side effects only.
   */
  public static <T> void voidFold(final Optional<T> optional,
      final Consumer<T> some,
      final Runnable none) {
    if (optional.isPresent()) {
      some.accept(optional.get());
    } else {
      none.run();
    }
  }
}
