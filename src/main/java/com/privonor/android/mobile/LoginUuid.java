/*
 * Wraps a java.util.UUID that identifies a login and can be passed to LoginUtils instead of a
 * client id. It is created only by parsing text, and any parsing failure comes back as the left
 * side of an Either.
 */
package com.privonor.android.mobile;

import java.util.UUID;

public final class LoginUuid {

  //=========================================================================================================
  // fields

  private final UUID uuid;

  //=========================================================================================================
  // constructor

  LoginUuid(UUID uuid) {
    this.uuid = uuid;
  }

  //=========================================================================================================
  // factory methods

  public static Either<Error, LoginUuid> parse(String uuid) {

    try {

      // Trimming accepts surrounding whitespace. A null argument throws on trim, and that
      // exception is caught below like a malformed string.
      return Either.right(new LoginUuid(UUID.fromString(uuid.trim())));

    } catch (Exception e) {

      return Either.left(Error.of(e, "Failed to parse login UUID"));

    }

  }

  //=========================================================================================================
  // methods

  public UUID toUuid() {
    return uuid;
  }

  //=========================================================================================================
  // Object

  @Override
  public String toString() {
    // UUID.toString gives the canonical lower-case form, so an upper-case input string comes back
    // in lower case.
    return uuid.toString();
  }

}
