/*
 * Abstract base for components that authenticate asynchronously. Each async call completes with
 * either a BillingResult or an AuthToken. The JWTCache given at construction is shared with
 * subclasses through getJWTCache, and expiry checks go through it. Refreshing takes a refresh
 * token obtained from allowsAuthTokenRefresh.
 */
package com.privonor.android.mobile;

import android.content.Context;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

abstract class IAuthenticator {

    private final JWTCache jwtCache;

    protected IAuthenticator(final JWTCache jwtCache) {
        this.jwtCache = jwtCache;
    }

    protected JWTCache getJWTCache() {
        return jwtCache;
    }

    public boolean hasAuthTokenExpired(final AuthToken authToken) {
        // The token's value decides expiry using the shared cache. A null authToken throws
        // NullPointerException.
        return authToken.getValue().isExpired(getJWTCache());
    }

    public abstract CompletableFuture<Either<BillingResult, AuthToken>> authenticate(final Context activity, final ThreadPool threadPool);

    /**
     * An empty Optional means no refresh token is available for this token.
     */
    public abstract Optional<AuthRefreshToken> allowsAuthTokenRefresh(final AuthToken authToken);

    public abstract CompletableFuture<Either<BillingResult, AuthToken>> refreshAuthToken(final AuthRefreshToken refreshToken, final Context activity, final ThreadPool threadPool);
}
