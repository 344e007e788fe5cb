/*
 * Wraps a raw token string that NonEmptyString.of accepted, and converts it to an AuthToken for
 * requests.
 */
package com.privonor.android.mobile;

public final class JWT {
  private final NonEmptyString tokenNe;

  private JWT(NonEmptyString tokenNe) {
    this.tokenNe = tokenNe;
  }

  /**
   * Input rejected by NonEmptyString.of yields an Error quoting the raw token.
   */
  public static Either<Error, JWT> parse(String token) {
    return Either.ofOptional(
        NonEmptyString.of(token),
        () -> Error.of("Failed to parse JWT token: '%s'", token)
    ).mapRight(JWT::new);
  }

  public String getToken() {
    return tokenNe.getString();
  }

  public AuthToken toAuthToken() {
    return AuthToken.of(TokenValue.of(tokenNe));
  }
}
