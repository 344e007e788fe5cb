/*
 * Pairs an authenticator with its last token so a later sign-in can reuse, refresh or replace that
 * token. reauthenticate checks expiry through the authenticator, then keeps this pair, refreshes
 * with the offered refresh token, or runs a full authenticate. A new token comes back in a new
 * pair, leaving this one unchanged.
 */
package com.privonor.android.mobile;

import android.content.Context;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/** An authenticator together with the token it last produced. */
final class AuthenticatorWithToken {
    final IAuthenticator authenticator;
    final AuthToken authToken;

    AuthenticatorWithToken(IAuthenticator authenticator, AuthToken authToken) {
        this.authenticator = authenticator;
        this.authToken = authToken;
    }

    /**
     * Keeps a token that has not expired; otherwise refreshes it where the authenticator allows,
     * or signs in again.
     */
    CompletableFuture<Either<BillingResult, AuthPayload>> reauthenticate(Context context, ThreadPool threadPool) {
        if (!authenticator.hasAuthTokenExpired(authToken)) {
            return FutureUtils.completedAsRight(new AuthPayload.WithSameToken(this));
        }
        final Optional<AuthRefreshToken> refreshToken = authenticator.allowsAuthTokenRefresh(authToken);
        Logger.debug("Authentication token expired, %s", refreshToken.isPresent() ? "refreshing it" : "signing in again");
        // An offered refresh token wins over a new sign-in; ForAutoJWT offers none, so it always
        // signs in again.
        final CompletableFuture<Either<BillingResult, AuthToken>> tokenFuture = refreshToken.isPresent()
            ? authenticator.refreshAuthToken(refreshToken.get(), context, threadPool)
            : authenticator.authenticate(context, threadPool);
        return FutureUtils.mapRight(
            tokenFuture,
            token -> new AuthPayload.WithNewToken(new AuthenticatorWithToken(authenticator, token)),
            threadPool.getExecutorService()
        );
    }
}
