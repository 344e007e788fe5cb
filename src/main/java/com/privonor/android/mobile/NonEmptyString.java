/*
 * Wraps a string checked to be non-empty, with factories that report emptiness as Optional, Maybe
 * or Either, and concat and join that combine two such values.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import java.util.Optional;
import java.util.function.Supplier;

final class NonEmptyString {
  private final String string;

  private NonEmptyString(final String string) {
    this.string = string;
  }

  /**
   * Appending to a non-empty string cannot make it empty, so no check is needed.
   */
  public NonEmptyString concat(final NonEmptyString other) {
    return new NonEmptyString(string.concat(other.string));
  }

  @Override
  public boolean equals(final Object other) {
    if (!(other instanceof NonEmptyString)) {
      return false;
    }
    return string.equals(((NonEmptyString) other).string);
  }

  public String getString() {
    return string;
  }

  @Override
  public int hashCode() {
    return string.hashCode();
  }

  public NonEmptyString join(final NonEmptyString other, final String delimiter) {
    return new NonEmptyString(string.concat(delimiter).concat(other.string));
  }

  @Override
  public String toString() {
    return getString();
  }

  /**
   * Emptiness is decided here by StringUtils.isNonEmpty, not by TextUtils as in the of overloads.
   */
  static Maybe<NonEmptyString> of2(final String str) {
    return Maybe
        .ofNullable(str)
        .flatMap(
            (final String value) -> Maybe.when(StringUtils.isNonEmpty(value),
                () -> new NonEmptyString(value)
            )
        );
  }

  /**
   * Null or empty input yields the supplier's Error on the left side.
   */
  public static Either<Error, NonEmptyString> of(final String str,
      final Supplier<Error> onEmpty) {
    return Either.ofOptional(Optional
            .ofNullable(str)
            .filter((final String value) -> !TextUtils.isEmpty(value))
            .map((final String value) -> new NonEmptyString(value)),
        onEmpty
    );
  }

  public static Optional<NonEmptyString> of(final String str) {
    return Optional
        .ofNullable(str)
        .filter((final String value) -> !TextUtils.isEmpty(value))
        .map((final String value) -> new NonEmptyString(value));
  }

  /**
   * Skips the check because the char alone makes the result non-empty; a null str becomes the text
   * null after the prefix.
   */
  public static NonEmptyString of(final char prefix, final String str) {
    return new NonEmptyString(prefix + str);
  }
}
