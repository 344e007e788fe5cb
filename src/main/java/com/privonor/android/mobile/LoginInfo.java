/*
 * Immutable holder for an access token and an optional refresh token, produced as the success
 * value of the social login calls. The refresh token is stored as given and exposed through an
 * Optional.
 */
package com.privonor.android.mobile;

import java.util.Optional;

public final class LoginInfo {

  //=========================================================================================================
  // fields

  private final AuthToken token;

  /**
   * May be null: the one-argument create passes null, and the constructor accepts it.
   */
  private final AuthRefreshToken refreshToken;

  //=========================================================================================================
  // constructor

  public LoginInfo(AuthToken token, AuthRefreshToken refreshToken) {

    this.token = token;
    this.refreshToken = refreshToken;

  }

  //=========================================================================================================
  // factory methods

  public static LoginInfo create(AuthToken token) {

    // With no refresh token, getRefreshToken later returns an empty Optional.
    return create(token, null);

  }

  //---------------------------------------------------------------------------------------------------------

  public static LoginInfo create(AuthToken token, AuthRefreshToken refreshToken) {

    return new LoginInfo(token, refreshToken);

  }

  //=========================================================================================================
  // methods

  public Optional<AuthRefreshToken> getRefreshToken() {

    // ofNullable turns a missing refresh token into an empty Optional instead of handing null to
    // callers.
    return Optional.ofNullable(refreshToken);

  }

  //---------------------------------------------------------------------------------------------------------

  public AuthToken getToken() {

    return token;

  }

}
