/*
 * Wraps an int that the create factory accepts only when above zero.
 */
package com.privonor.android.mobile;

public final class PositiveInteger {
  private final int value;

  /**
   * Package callers may skip that check.
   */
  PositiveInteger(final int value) {
    this.value = value;
  }

  public static Either<Error, PositiveInteger> create(final int value) {
    return Either.ofBoolean(value > 0,
        () -> Error.of("Value must be greater than 0"),
        () -> new PositiveInteger(value)
    );
  }

  public int getValue() {
    return value;
  }
}
