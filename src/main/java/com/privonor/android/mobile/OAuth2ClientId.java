/*
 * Wraps an OAuth2 client ID whose public factory accepts only values above zero.
 */
package com.privonor.android.mobile;

public final class OAuth2ClientId {
  private final int value;

  /**
   * Package callers can bypass that check.
   */
  OAuth2ClientId(final int value) {
    this.value = value;
  }

  public static Either<Error, OAuth2ClientId> parse(final int value) {
    return Either.ofBoolean(value > 0,
        () -> Error.of("Failed to parse OAuth2 client ID."),
        () -> new OAuth2ClientId(value)
    );
  }

  public int toInteger() {
    return value;
  }
}
