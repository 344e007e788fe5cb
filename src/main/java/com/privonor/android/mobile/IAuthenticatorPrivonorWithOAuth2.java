/*
 * Decides how an expired authentication token, or the social token inside it, should be renewed,
 * and then carries out that renewal. hasAuthTokenExpired sorts the token into one of four
 * scenarios (OAuth2 refresh, social claims decay, social token refresh or relogin) and stores the
 * result in a lock-guarded field. allowsAuthTokenRefresh and refreshAuthToken read that stored
 * scenario later, so a refresh only works after an expiry check that found something.
 * refreshAuthToken picks the async helper that matches the scenario; the helpers call XLogin or
 * Server, and the Server paths write the new token to preferences. Every result is a future of
 * Either, with a BillingResult on the left for failure.
 */
package com.privonor.android.mobile;

import android.content.Context;
import android.util.Pair;

import com.privonor.android.login.XLogin;
import com.privonor.android.login.callback.RefreshTokenCallback;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

abstract class IAuthenticatorPrivonorWithOAuth2 extends IAuthenticator {
    /**
     * Guards lastTokenExpiryScenario; hasAuthTokenExpired writes the field and
     * getLastTokenExpiryScenario reads it, both inside synchronized blocks on this object, so a
     * refresh on another thread sees a whole scenario.
     */
    private final Object lastTokenExpiryScenarioLock = new Object();

    /**
     * The last {@link TokenExpiryScenario} determined by {@link #hasAuthTokenExpired(AuthToken)}.
     * Is later used by {@link #allowsAuthTokenRefresh} and {@link #refreshAuthToken(AuthRefreshToken, Context, ThreadPool)}.
     */
    private TokenExpiryScenario lastTokenExpiryScenario = null;


    protected IAuthenticatorPrivonorWithOAuth2(JWTCache jwtCache) {
        super(jwtCache);
    }

    abstract public OAuth2ClientId getOAuth2ClientId();

    abstract public LoginUuid getLoginUuid();

    /**
     * When false, social claims decay is never chosen, neither in hasAuthTokenExpired nor as the
     * fallback after a failed OAuth2 refresh in refreshAuthToken.
     */
    abstract public boolean isSocialClaimsDecayAllowed();

    /**
     * Static bridge to decodeSocialFromToken, used by the nested TokenExpiryScenario factories to
     * read the social claims inside an authentication token.
     */
    static Maybe<DecodedJWT.Social> decodeSocial(AuthToken authToken, JWTCache jwtCache) {
        return decodeSocialFromToken(authToken, jwtCache);
    }

    // ==================================================
    // === Declarations
    // ==================================================

    private static abstract class TokenExpiryScenario {
        /**
         * The authentication token that was checked when this scenario was built;
         * refreshSocialToken sends it to the server.
         */
        private final AuthToken token;

        protected TokenExpiryScenario(AuthToken token) {
            this.token = token;
        }

        public static TokenExpiryScenario forOAuth2(AuthToken token, AuthRefreshToken refreshToken) {
            return new IAuthenticatorPrivonorWithOAuth2.TokenExpiryScenario.OAuth2(token, refreshToken);
        }

        public static TokenExpiryScenario forSocialClaimsDecay(
                AuthToken token,
                AuthToken socialToken,
                LoginUtils.SocialProvider socialProvider,
                OAuth2ClientId oAuth2ClientId
        ) {
            return new IAuthenticatorPrivonorWithOAuth2.TokenExpiryScenario.SocialClaimsDecay(token, socialToken, socialProvider, oAuth2ClientId);
        }

        public static TokenExpiryScenario forRelogin(AuthToken token) {
            return new IAuthenticatorPrivonorWithOAuth2.TokenExpiryScenario.Relogin(token);
        }

        public static TokenExpiryScenario forSocial(AuthToken token, LoginUtils.SocialProvider socialProvider, LoginUuid loginUuid) {
            return new IAuthenticatorPrivonorWithOAuth2.TokenExpiryScenario.Social(token, socialProvider, loginUuid);
        }

        /**
         * Narrows the type: the result is empty for every other subtype. The Optional-returning
         * factory below relies on this to get a typed SocialClaimsDecay.
         */
        public Optional<SocialClaimsDecay> asSocialClaimsDecay() {
            return Optional.ofNullable(this instanceof SocialClaimsDecay ? (SocialClaimsDecay)this : null);
        }

        public Optional<Social> asSocial() {
            return Optional.ofNullable(this instanceof Social ? (Social)this : null);
        }

        /**
         * Dispatches on the concrete subtype. Each of the four nested final subclasses gets
         * exactly one branch, and whatever reaches the last branch is cast to Relogin.
         */
        public <T> T fold(
                Function<OAuth2, T> whenOAuth2,
                Function<SocialClaimsDecay, T> whenSocialClaimsDecay,
                Function<Social, T> whenSocial,
                Function<Relogin, T> whenRelogin
        ) {
            if (this instanceof OAuth2 oAuth2) {
                return whenOAuth2.apply(oAuth2);
            } else if (this instanceof SocialClaimsDecay socialClaimsDecay) {
                return whenSocialClaimsDecay.apply(socialClaimsDecay);
            } else if (this instanceof Social social) {
                return whenSocial.apply(social);
            } else {
                return whenRelogin.apply((Relogin)this);
            }
        }

        public AuthToken getToken() {
            return token;
        }

        /**
         * Used by allowsAuthTokenRefresh, where every scenario except Relogin allows a refresh.
         */
        public boolean isRelogin() {
            return this instanceof Relogin;
        }

        /**
         * Adapts fold to side-effecting handlers; each consumer is wrapped in a function that
         * returns null, and that result is thrown away.
         */
        public void voidFold(
                Consumer<OAuth2> whenOAuth2,
                Consumer<SocialClaimsDecay> whenSocialClaimsDecay,
                Consumer<Social> whenSocial,
                Consumer<Relogin> whenRelogin
        ) {
            fold(
                    oAuth2 -> {
                        whenOAuth2.accept(oAuth2);
                        return null;
                    },
                    socialClaimsDecay -> {
                        whenSocialClaimsDecay.accept(socialClaimsDecay);
                        return null;
                    },
                    social -> {
                        whenSocial.accept(social);
                        return null;
                    },
                    relogin -> {
                        whenRelogin.accept(relogin);
                        return null;
                    });
        }

        /**
         * A scenario for when the user needs to pass the login flow all over again.
         */
        public static final class Relogin extends TokenExpiryScenario {
            private Relogin(AuthToken token) {
                super(token);
            }
        }

        /**
         * A scenario for refreshing the authentication token with an OAuth2 refresh token.
         */
        public static final class OAuth2 extends TokenExpiryScenario {
            private final AuthRefreshToken refreshToken;

            public AuthRefreshToken getRefreshToken() {
                return refreshToken;
            }

            private OAuth2(AuthToken token, AuthRefreshToken refreshToken) {
                super(token);
                this.refreshToken = refreshToken;
            }
        }

        /**
         * A scenario for refreshing the authentication token via the still valid social token claims laying inside it.
         * <p>
         * NOTE: do not confuse with a {@link Social} token expiry scenario.
         */
        public static final class SocialClaimsDecay extends TokenExpiryScenario {
            /**
             * The embedded social access token that has not yet expired; it is sent to the server
             * as a string so it can be exchanged for fresh login info.
             */
            private final AuthToken socialToken;
            private final LoginUtils.SocialProvider socialProvider;
            private final OAuth2ClientId oAuth2ClientId;

            private SocialClaimsDecay(AuthToken token, AuthToken socialToken, LoginUtils.SocialProvider socialProvider, OAuth2ClientId oAuth2ClientId) {
                super(token);
                this.socialToken = socialToken;
                this.socialProvider = socialProvider;
                this.oAuth2ClientId = oAuth2ClientId;
            }

            public AuthToken getSocialToken() {
                return socialToken;
            }

            public LoginUtils.SocialProvider getSocialProvider() {
                return socialProvider;
            }

            public OAuth2ClientId getOAuth2ClientId() {
                return oAuth2ClientId;
            }
        }

        /**
         * A scenario for refreshing the expired social token embedded in the authentication token.
         * <p>
         * NOTE: do not confuse with a {@link SocialClaimsDecay} token expiry scenario.
         */
        public static final class Social extends TokenExpiryScenario {
            private final LoginUtils.SocialProvider socialProvider;
            /**
             * Passed to Server.refreshSocialTokenAsync together with the whole authentication
             * token.
             */
            private final LoginUuid loginId;

            private Social(AuthToken token, LoginUtils.SocialProvider socialProvider, LoginUuid loginId) {
                super(token);
                this.socialProvider = socialProvider;
                this.loginId = loginId;
            }

            public LoginUtils.SocialProvider getSocialProvider() {
                return socialProvider;
            }

            public LoginUuid getLoginId() {
                return loginId;
            }
        }

        /**
         * Yields a Social only when three things hold: the social claims decode, the embedded
         * social access token is present and expired, and a social refresh token exists. A missing
         * social token fails the contains check, and a failed decode gives none. In either case
         * the result is empty, which is how a still-valid authentication token counts as not
         * expired.
         */
        public static Optional<Social> forSocial(AuthToken token, LoginUuid loginUuid, JWTCache jwtCache) {
            return decodeSocial(token, jwtCache)
                    .flatMap(jwtSocial -> Maybe.whenFlat(jwtSocial.getToken().contains(t -> t.getValue().isExpired(jwtCache)),
                            () -> jwtSocial.getRefreshToken().map(unused -> jwtSocial.getProvider())
                    ))
                    .flatMap(socialProvider -> Maybe.fromOptional(forSocial(token, socialProvider, loginUuid).asSocial()))
                    .toOptional();
        }

        /**
         * Yields a SocialClaimsDecay only when the embedded social access token is present and
         * still valid; it is paired with its provider. Unlike forSocial, no social refresh token
         * is required.
         */
        public static Optional<SocialClaimsDecay> forSocialClaimsDecay(
                AuthToken token,
                OAuth2ClientId oAuth2ClientId,
                JWTCache jwtCache
        ) {
            return decodeSocial(token, jwtCache)
                    .flatMap(jwt -> jwt.getToken()
                            .filter(t -> !t.getValue().isExpired(jwtCache))
                            .map(at -> Pair.create(at, jwt.getProvider()))
                    )
                    .flatMap(auth -> Maybe.fromOptional(forSocialClaimsDecay(token, auth.first, auth.second, oAuth2ClientId).asSocialClaimsDecay()))
                    .toOptional();
        }
    }

    // ==================================================
    // === `IAuthenticator` overrides
    // ==================================================

    @Override
    public Optional<AuthRefreshToken> allowsAuthTokenRefresh(AuthToken accessToken) {
        // Present only when a previous expiry check stored a scenario other than Relogin. It wraps
        // the access token's own value as the refresh token, not the stored OAuth2 refresh token;
        // refreshAuthToken then follows the stored scenario.
        return getLastTokenExpiryScenario().flatMap(r -> OptionalUtils.of(
                !r.isRelogin(),
                () -> AuthRefreshToken.of(accessToken.getValue())
        ));
    }

    @Override
    public boolean hasAuthTokenExpired(AuthToken authToken) {
        Logger.debug("Checking if authentication token expired.");

        Optional<TokenExpiryScenario> tokenExpiryScenario;
        // The whole authentication token has expired, so a scenario is always produced here.
        // OAuth2 is chosen when a refresh token is stored. Otherwise social claims decay is chosen
        // if it is allowed and the embedded social token is still valid. Otherwise the result is
        // relogin, so this branch always returns true.
        if (super.hasAuthTokenExpired(authToken)) {
            Logger.debug("Authentication token expired.");
            tokenExpiryScenario = Optional.of(AuthUtilsPrivonor.getCurrentRefreshToken()
                    .fold(
                            r -> TokenExpiryScenario.forOAuth2(authToken, r),
                            () -> OptionalUtils.ofFlat(
                                    isSocialClaimsDecayAllowed(),
                                    () -> TokenExpiryScenario.forSocialClaimsDecay(authToken, getOAuth2ClientId(), getJWTCache())
                            )
                                    .<TokenExpiryScenario>map(r -> r)
                                    .orElseGet(() -> TokenExpiryScenario.forRelogin(authToken))
                    ));
        } else {
            // The authentication token itself is still valid; only an expired embedded social
            // token, with a social refresh token to renew it, counts as expiry here. An empty
            // result makes the method return false.
            tokenExpiryScenario = TokenExpiryScenario.forSocial(authToken, getLoginUuid(), getJWTCache())
                    .<TokenExpiryScenario>map(r -> r);
            if (Logger.isAllowed(LogLevel.DEBUG) && tokenExpiryScenario.isPresent())
                Logger.debug("Embedded social access token has expired.");
        }

        if (Logger.isAllowed(LogLevel.DEBUG) && tokenExpiryScenario.isPresent())
            Logger.debug("Token expiration resolution scenario: '%s'", tokenExpiryScenario.get().getClass().getSimpleName());

        // The field is written even when no scenario was found, so a later refresh cannot act on a
        // stale scenario from an earlier check.
        synchronized (lastTokenExpiryScenarioLock) {
            lastTokenExpiryScenario = tokenExpiryScenario.orElse(null);
        }
        return tokenExpiryScenario.isPresent();
    }

    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> refreshAuthToken(
            AuthRefreshToken refreshToken,
            Context applicationContext,
            ThreadPool threadPool
    ) {
        // Follows the scenario stored by the last hasAuthTokenExpired call. With no stored
        // scenario, or a Relogin, the future completes immediately as a failure.
        return OptionalUtils.fold(
                getLastTokenExpiryScenario(),
                r -> r.<CompletableFuture<Either<BillingResult, AuthToken>>>fold(
                        at -> FutureUtils.flatMap(
                                refreshTokenViaOAuth2(at),
                                either -> either.fold(
                                        fail -> {
                                            // On OAuth2 failure, social claims decay is tried on
                                            // the original token if it is allowed and its social
                                            // token is still valid; otherwise the OAuth2 failure
                                            // is returned unchanged.
                                            Logger.warn("Failed to refresh token via OAuth2 (%s)", fail);
                                            return OptionalUtils.fold(
                                                    OptionalUtils.ofFlat(
                                                            isSocialClaimsDecayAllowed(),
                                                            () -> TokenExpiryScenario.forSocialClaimsDecay(at.getToken(), getOAuth2ClientId(), getJWTCache())
                                                    ),
                                                    socialClaimsDecay -> refreshTokenViaSocialClaimsDecay(socialClaimsDecay, applicationContext, getJWTCache(), threadPool),
                                                    () -> FutureUtils.completedAsLeft(fail)
                                            );
                                        },
                                        success -> {
                                            // The new token from OAuth2 may carry an expired
                                            // social token, so it is checked with forSocial and,
                                            // if needed, refreshed in the same future chain before
                                            // it is returned.
                                            Logger.debug("Checking if embedded social token needs to be refreshed in the new authentication token.");

                                            return OptionalUtils.fold(
                                                    TokenExpiryScenario.forSocial(success, getLoginUuid(), getJWTCache()),
                                                    social -> refreshSocialToken(applicationContext, social, getJWTCache(), threadPool),
                                                    () -> {
                                                        Logger.debug("Social token is already up-to-date inside the new authentication token.");
                                                        return FutureUtils.completedAsRight(success);
                                                    }
                                            );
                                        }
                                ),
                                threadPool.getExecutorService()
                        ),
                        socialClaimsDecay -> refreshTokenViaSocialClaimsDecay(socialClaimsDecay, applicationContext, getJWTCache(), threadPool),
                        social -> refreshSocialToken(applicationContext, social, getJWTCache(), threadPool),
                        relogin -> {
                            // Relogin means only a new login can help, so no refresh is attempted.
                            var message = "Refresh flow couldn't deduce a resolution path.";
                            return FutureUtils.completedAsLeft(Error.of(message).toBillingResult());
                        }
                ),
                () -> {
                    // Reached when refresh is called without an earlier expiry check, or when the
                    // last check stored no scenario.
                    var message = "Refresh flow has been initiated without a valid expiration scenario.";
                    return FutureUtils.completedAsLeft(Error.of(message).toBillingResult());
                });
    }

    // ==================================================
    // === Implementation Details
    // ==================================================

    private Optional<TokenExpiryScenario> getLastTokenExpiryScenario() {
        synchronized (lastTokenExpiryScenarioLock) {
            return Optional.ofNullable(lastTokenExpiryScenario);
        }
    }

    /**
     * XLogin.refreshToken is given only a callback, so the scenario's refresh token is not passed
     * to it. On success the new token is read back from AuthUtilsPrivonor rather than received
     * from the callback.
     */
    private static CompletableFuture<Either<BillingResult, AuthToken>> refreshTokenViaOAuth2(
            TokenExpiryScenario.OAuth2 tokenExpiryScenario
    ) {
        Logger.verbose("Trying to refresh token via OAuth2.");
        if (Logger.isAllowed(LogLevel.DEBUG)) {
            Logger.debug("Token refresh via OAuth2.");
        }

        var future = new CompletableFuture<Either<BillingResult, AuthToken>>();
        try {
            XLogin.refreshToken(new RefreshTokenCallback() {
                @Override
                public void onError(Throwable throwable, String errorMessage) {
                    Logger.errorD("OAuth2 token refresh failed ('%s')", errorMessage);
                    // The throwable is classified for recoverability so the BillingResult carries
                    // that classification along with the message.
                    var error = Error
                            .of(Recoverability.classifyThrowable(throwable), "OAuth2 token refresh failed ('%s')", errorMessage)
                            .toBillingResult();
                    FutureUtils.completeAsLeft(future, error);
                }

                @Override
                public void onSuccess() {
                    Logger.verbose("Authentication token refresh via OAuth2 succeeded.");
                    completeFutureForCurrentAuthToken(future);
                }
            });
        } catch (Throwable throwable) {
            // A synchronous throw while starting the refresh becomes a failed Either, so the
            // caller gets a completed future instead of an exception.
            FutureUtils.completeAsLeft(future, Error.of(throwable, "Failed to initiate a refresh via OAuth2").toBillingResult());
        }
        return future;
    }

    private static CompletableFuture<Either<BillingResult, AuthToken>> refreshTokenViaSocialClaimsDecay(
            TokenExpiryScenario.SocialClaimsDecay tokenExpiryScenario,
            Context applicationContext,
            JWTCache jwtCache,
            ThreadPool threadPool
    ) {
        Logger.verbose("Trying to refresh token via social claims decay.");
        if (Logger.isAllowed(LogLevel.DEBUG)) {
            // Logs the social token's expiry in epoch seconds, or "n/a" when decoding fails or the
            // token has no expiry.
            Logger.debug("Refresh via social claims decay (social_provider=%s social_expiry_time=%s)",
                    tokenExpiryScenario.getSocialProvider().getName(),
                    tokenExpiryScenario.getSocialToken().getValue().decode(jwtCache)
                            .asMaybeRight()
                            .flatMap(jwt -> jwt.getExpiryTime().map(ExpiryTime::toEpochSecs))
                            .map(String::valueOf)
                            .orElse("n/a")
            );
        }

        // Exchanges the still-valid social access token for new login info. A server Error is
        // mapped to a BillingResult; on success the token and its optional refresh token (null
        // when absent) are written before the token is returned.
        return FutureUtils.mapBoth(
                Server.socialAccessTokenToLoginInfoAsync(
                        tokenExpiryScenario.getSocialProvider(),
                        tokenExpiryScenario.getSocialToken().getValue().toString(),
                        tokenExpiryScenario.getOAuth2ClientId(),
                        threadPool.getExecutorService()
                ),
                Error::toBillingResult,
                loginInfo -> {
                    AuthUtilsPrivonor.writeToPrefs(
                            applicationContext,
                            loginInfo.getToken(),
                            loginInfo.getRefreshToken().orElse(null),
                            jwtCache
                    );
                    return loginInfo.getToken();
                },
                threadPool.getExecutorService()
        );
    }

    private static CompletableFuture<Either<BillingResult, AuthToken>> refreshSocialToken(
            Context applicationContext,
            TokenExpiryScenario.Social tokenExpiryScenario,
            JWTCache jwtCache,
            ThreadPool threadPool
    ) {
        Logger.verbose("Trying to refresh social token.");
        if (Logger.isAllowed(LogLevel.DEBUG)) {
            Logger.debug("Social token refresh (social_provider=%s)",
                    tokenExpiryScenario.getSocialProvider().getName()
            );
        }

        // The server returns a JWT for the refreshed social session. A left Error is logged and
        // converted, and a right JWT is turned into an AuthToken and stored.
        return FutureUtils.map(
                Server.refreshSocialTokenAsync(
                        tokenExpiryScenario.getSocialProvider(),
                        tokenExpiryScenario.getToken(),
                        tokenExpiryScenario.getLoginId(),
                        threadPool.getExecutorService()
                ),
                either -> either
                        .mapLeft(e -> {
                            Logger.errorD("Social token refresh failed: %s", e);
                            return e.toBillingResult();
                        })
                        .flatMapRight(jwt -> {
                            // Both the conversion and the write happen inside try, so a throw
                            // becomes a failed Either instead of failing the future exceptionally.
                            try {
                                var token = jwt.toAuthToken();
                                // Only the authentication token is replaced; the stored OAuth2
                                // refresh token is read and written back so it is kept.
                                AuthUtilsPrivonor.writeToPrefs(applicationContext, token, AuthUtilsPrivonor.getCurrentRefreshToken().orElse(null), jwtCache);
                                Logger.debug("Refreshed social token.");
                                return Either.right(token);
                            } catch (Throwable throwable) {
                                return Either.left(Error
                                        .of(throwable, "Social token refresh couldn't store the refreshed token (social_provider=%s)",
                                                tokenExpiryScenario.getSocialProvider().getName())
                                        .toBillingResult());
                            }
                        }),
                threadPool.getExecutorService()
        );
    }

    // ==================================================
    // === Helpers
    // ==================================================

    protected static void completeFutureForCurrentAuthToken(
            CompletableFuture<Either<BillingResult, AuthToken>> completableFuture
    ) {
        // Called after XLogin reports success; the new token is read back from storage. If it is
        // missing, the future completes with an "invalid" failure instead.
        var authToken = AuthUtilsPrivonor.getCurrentToken();
        if (Logger.isAllowed(LogLevel.DEBUG)) {
            authToken.ifSome(at -> Logger.debug("AuthToken is present."));
        }
        completableFuture.complete(Either.ofMaybe(
                authToken,
                () -> Error.of("Authentication token is invalid").toBillingResult()
        ));
    }

    protected static void completeFutureForError(
            CompletableFuture<Either<BillingResult, AuthToken>> completableFuture,
            String message,
            Throwable throwable
    ) {
        // Always completes as a failure, with code 6 and the given message and throwable.
        completableFuture.complete(Either.left(BillingResult.create(6, message, throwable)));
    }

    /**
     * A failed decode or missing social claims both give none, which makes every scenario factory
     * above return empty.
     */
    private static Maybe<DecodedJWT.Social> decodeSocialFromToken(AuthToken token, JWTCache jwtCache) {
        return token.getValue()
                .decode(jwtCache)
                .asMaybeRight()
                .flatMap(DecodedJWT::getSocial);
    }
}
