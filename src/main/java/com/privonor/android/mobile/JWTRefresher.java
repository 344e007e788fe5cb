package com.privonor.android.mobile;

/**
 * Supplied by the game with {@code Authentication.forJWT} when it can issue a new JWT once the one
 * it gave has expired. Called on a background thread.
 */
public interface JWTRefresher {
    /** Returns a fresh JWT for the same user; throwing fails the authentication. */
    JWT refresh(JWT expiredJWT) throws Exception;
}
