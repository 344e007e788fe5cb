/*
 * Maps the configured authentication kind to one IAuthenticator variant and runs its first
 * sign-in. authenticate gets the variant from create, which folds the requester into one of six
 * classes. It then pairs the returned token with that same authenticator in a WithNewToken
 * payload, so later calls can reauthenticate through it. Each variant receives the same JWTCache
 * and produces Either a BillingResult failure or an AuthToken; server calls report Error, which
 * toBillingResult converts, and mappings run on the pool's executor. ForWidget and
 * ForSocialWithOAuth2 extend ForOAuth2, reusing its client id, login uuid and claims settings, and
 * the social one also reuses its storeLoginInfo.
 */
package com.privonor.android.mobile;

import android.content.Context;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Builds the authenticator that matches the configured authentication kind and runs the first
 * sign-in with it.
 */
final class AuthenticatorFactory {
    private AuthenticatorFactory() {}

    /**
     * A BillingResult failure from the authenticator is passed on as the result's left side; only
     * a successful token is wrapped.
     */
    static CompletableFuture<Either<BillingResult, AuthPayload>> authenticate(
        IAuthentication requester,
        Context context,
        ThreadPool threadPool,
        JWTCache jwtCache
    ) {
        // A new authenticator is built on each call, so it carries no object state from an earlier
        // sign-in beyond the shared JWTCache.
        final IAuthenticator authenticator = create(requester, jwtCache);
        Logger.debug("Authenticating with %s", authenticator.getClass().getSimpleName());
        // Always WithNewToken here: a first sign-in has no earlier token to keep, and
        // WithSameToken is built only in AuthenticatorWithToken.reauthenticate.
        return FutureUtils.mapRight(
            authenticator.authenticate(context, threadPool),
            token -> new AuthPayload.WithNewToken(new AuthenticatorWithToken(authenticator, token)),
            threadPool.getExecutorService()
        );
    }

    /**
     * The lambdas are positional, so their order decides which class each authentication kind
     * receives; every variant gets the same jwtCache.
     */
    static IAuthenticator create(IAuthentication requester, JWTCache jwtCache) {
        return requester.<IAuthenticator>fold(
            forOAuth2 -> new ForOAuth2(forOAuth2, jwtCache),
            forJWT -> new ForJWT(forJWT, jwtCache),
            forAutoJWT -> new ForAutoJWT(forAutoJWT, jwtCache),
            forWidget -> new ForWidget(forWidget, jwtCache),
            forSocialWithOAuth2 -> new ForSocialWithOAuth2(forSocialWithOAuth2, jwtCache),
            forSocial -> new ForSocial(forSocial, jwtCache)
        );
    }

    /**
     * Keeps only the LoginInfo's access token and converts an Error with toBillingResult; a
     * refresh token in the login info goes no further, so storeLoginInfo saves it to prefs before
     * calling this.
     */
    private static CompletableFuture<Either<BillingResult, AuthToken>> toAuthToken(
        CompletableFuture<Either<Error, LoginInfo>> loginInfo,
        ThreadPool threadPool
    ) {
        return FutureUtils.mapBoth(
            loginInfo,
            Error::toBillingResult,
            LoginInfo::getToken,
            threadPool.getExecutorService()
        );
    }

    /** A JWT handed over by the game; refreshed through its refresher when it has one. */
    private static final class ForJWT extends IAuthenticator {
        private final Config.Integration.Privonor.Authentication.ForJWT config;

        ForJWT(Config.Integration.Privonor.Authentication.ForJWT config, JWTCache jwtCache) {
            super(jwtCache);
            this.config = config;
        }

        @Override
        public CompletableFuture<Either<BillingResult, AuthToken>> authenticate(Context activity, ThreadPool threadPool) {
            // No network call: the JWT from the config is converted on the calling thread and
            // returned as an already completed result.
            return FutureUtils.completedAsRight(config.getJwt().toAuthToken());
        }

        @Override
        public Optional<AuthRefreshToken> allowsAuthTokenRefresh(AuthToken authToken) {
            // The refresh token is the access token's own value, because refreshAuthToken parses
            // it back into the expired JWT that the refresher takes.
            return OptionalUtils.of(config.getRefresher() != null, () -> AuthRefreshToken.of(authToken.getValue()));
        }

        @Override
        public CompletableFuture<Either<BillingResult, AuthToken>> refreshAuthToken(AuthRefreshToken refreshToken, Context activity, ThreadPool threadPool) {
            // Parsing and the refresher call run on the pool's executor, not on the caller's
            // thread.
            return FutureUtils.async(() -> {
                try {
                    // getRightOrThrow throws when the value is not a parsable JWT, and the catch
                    // below handles that like a refresher failure.
                    final JWT expired = JWT.parse(refreshToken.getValue().toString()).getRightOrThrow();
                    return Either.<BillingResult, AuthToken>right(config.getRefresher().refresh(expired).toAuthToken());
                } catch (Exception e) {
                    // Any exception, from parsing or from the refresher, becomes a BillingResult
                    // with code 3 and this message.
                    return Either.<BillingResult, AuthToken>left(Error.of(e, "The JWT refresher failed").toBillingResult(3));
                }
            }, threadPool.getExecutorService());
        }
    }

    /** A device login: a JWT requested for this device (or a random id); signs in again when it expires. */
    private static final class ForAutoJWT extends IAuthenticator {
        private final Config.Integration.Privonor.Authentication.ForAutoJWT config;

        ForAutoJWT(Config.Integration.Privonor.Authentication.ForAutoJWT config, JWTCache jwtCache) {
            super(jwtCache);
            this.config = config;
        }

        @Override
        public CompletableFuture<Either<BillingResult, AuthToken>> authenticate(Context activity, ThreadPool threadPool) {
            // NATIVE_DEVICE_ID builds the identity from the device through the application
            // context; every other method uses withUuid. Either way the result can be an Error.
            final Either<Error, RequestJWTIdentity> identity =
                config.getDeviceIdGenerationMethod() == Config.Integration.Privonor.Authentication.ForAutoJWT.DeviceIdGenerationMethod.NATIVE_DEVICE_ID
                    ? RequestJWTIdentity.withDeviceId(activity.getApplicationContext())
                    : RequestJWTIdentity.withUuid();
            // A failed identity completes at once as a BillingResult and no request is sent;
            // otherwise requestJWTAsync runs on the pool, and its Error or JWT is mapped the same
            // way.
            return identity.fold(
                error -> FutureUtils.completedAsLeft(error.toBillingResult()),
                id -> FutureUtils.mapBoth(
                    Server.requestJWTAsync(id, config.getLoginUuid(), config.isForceLogoutExistingJWTs(), null, threadPool.getExecutorService()),
                    Error::toBillingResult,
                    JWT::toAuthToken,
                    threadPool.getExecutorService()
                )
            );
        }

        @Override
        public Optional<AuthRefreshToken> allowsAuthTokenRefresh(AuthToken authToken) {
            // No refresh is ever offered, so reauthenticate falls back to authenticate and a whole
            // new JWT is requested.
            return Optional.empty();
        }

        @Override
        public CompletableFuture<Either<BillingResult, AuthToken>> refreshAuthToken(AuthRefreshToken refreshToken, Context activity, ThreadPool threadPool) {
            // Ignores the given refresh token and signs in anew, should a caller ask for a refresh
            // anyway.
            return authenticate(activity, threadPool);
        }
    }

    /** A social provider's token traded for a JWT of the project; the JWT is refreshed through the provider. */
    private static final class ForSocial extends IAuthenticator {
        private final Config.Integration.Privonor.Authentication.ForSocial config;

        ForSocial(Config.Integration.Privonor.Authentication.ForSocial config, JWTCache jwtCache) {
            super(jwtCache);
            this.config = config;
        }

        @Override
        public CompletableFuture<Either<BillingResult, AuthToken>> authenticate(Context activity, ThreadPool threadPool) {
            // The exchange is keyed by the login uuid; only the access token of the returned login
            // info is kept.
            return toAuthToken(
                Server.socialAccessTokenToLoginInfoAsync(config.getSocialProvider(), config.getSocialAccessToken(), config.getLoginUuid(), threadPool.getExecutorService()),
                threadPool
            );
        }

        @Override
        public Optional<AuthRefreshToken> allowsAuthTokenRefresh(AuthToken authToken) {
            // The current access token itself serves as the refresh token; refreshAuthToken turns
            // it back into an AuthToken with AuthToken.of.
            return Optional.of(AuthRefreshToken.of(authToken.getValue()));
        }

        @Override
        public CompletableFuture<Either<BillingResult, AuthToken>> refreshAuthToken(AuthRefreshToken refreshToken, Context activity, ThreadPool threadPool) {
            // The server refreshes through the social provider with that token; its Error becomes
            // a BillingResult and its JWT becomes the new AuthToken.
            return FutureUtils.mapBoth(
                Server.refreshSocialTokenAsync(config.getSocialProvider(), AuthToken.of(refreshToken.getValue()), config.getLoginUuid(), threadPool.getExecutorService()),
                Error::toBillingResult,
                JWT::toAuthToken,
                threadPool.getExecutorService()
            );
        }
    }

    /** OAuth2: the token the login module holds for the user who signed in earlier. */
    private static class ForOAuth2 extends IAuthenticatorPrivonorWithOAuth2 {
        /**
         * Typed as the base OAuth2 config, so ForWidget and ForSocialWithOAuth2 can pass their own
         * configs up.
         */
        private final Config.Integration.Privonor.Authentication.ForOAuth2 config;

        ForOAuth2(Config.Integration.Privonor.Authentication.ForOAuth2 config, JWTCache jwtCache) {
            super(jwtCache);
            this.config = config;
        }

        @Override
        public OAuth2ClientId getOAuth2ClientId() {
            return config.getOAuth2ClientId();
        }

        @Override
        public LoginUuid getLoginUuid() {
            return config.getLoginUuid();
        }

        @Override
        public boolean isSocialClaimsDecayAllowed() {
            return config.isSocialClaimsDecayAllowed();
        }

        @Override
        public CompletableFuture<Either<BillingResult, AuthToken>> authenticate(Context activity, ThreadPool threadPool) {
            // XLogin.init runs first with a login config built from this config, and only then
            // does the inherited completeFutureForCurrentAuthToken settle the returned future;
            // nothing here completes it directly.
            final CompletableFuture<Either<BillingResult, AuthToken>> future = new CompletableFuture<>();
            // The login module answers for this login project and its OAuth2 client.
            com.privonor.android.login.XLogin.init(activity, AuthUtilsPrivonor.buildLoginConfig(config));
            completeFutureForCurrentAuthToken(future);
            return future;
        }

        /** Stores a token pair signed in here, so the login module can refresh it later. */
        CompletableFuture<Either<BillingResult, AuthToken>> storeLoginInfo(
            CompletableFuture<Either<Error, LoginInfo>> loginInfo,
            Context context,
            ThreadPool threadPool
        ) {
            // The prefs write happens only for successful login info and runs on the pool's
            // executor, before toAuthToken drops the refresh token; a missing refresh token is
            // written as null.
            return toAuthToken(FutureUtils.mapRight(loginInfo, info -> {
                AuthUtilsPrivonor.writeToPrefs(context, info.getToken(), info.getRefreshToken().orElse(null), getJWTCache());
                return info;
            }, threadPool.getExecutorService()), threadPool);
        }
    }

    /** The login widget, opened from the client's activity unless a stored login already serves. */
    private static final class ForWidget extends ForOAuth2 {
        /**
         * Shadows the parent's config with the widget's own type, which supplies getLocale.
         */
        private final Config.Integration.Privonor.Authentication.ForWidget config;

        ForWidget(Config.Integration.Privonor.Authentication.ForWidget config, JWTCache jwtCache) {
            super(config, jwtCache);
            this.config = config;
        }

        @Override
        public CompletableFuture<Either<BillingResult, AuthToken>> authenticate(Context activity, ThreadPool threadPool) {
            // The locale is null when none is configured; the result goes straight through
            // toAuthToken, without the storeLoginInfo step that ForSocialWithOAuth2 uses.
            return toAuthToken(
                LoginPrivonorWidget.startInternal(activity, new LoginPrivonorWidget.Args(
                    config.getLoginUuid(),
                    config.getOAuth2ClientId(),
                    config.getLocale().orElse(null),
                    LoginPrivonorWidget.OpenMode.SilentWithInteractiveFallback
                )),
                threadPool
            );
        }
    }

    /** A social provider's token traded for an OAuth2 token pair, refreshed like any OAuth2 login. */
    private static final class ForSocialWithOAuth2 extends ForOAuth2 {
        /**
         * Shadows the parent's config with this type, which supplies the social provider and its
         * access token.
         */
        private final Config.Integration.Privonor.Authentication.ForSocialWithOAuth2 config;

        ForSocialWithOAuth2(Config.Integration.Privonor.Authentication.ForSocialWithOAuth2 config, JWTCache jwtCache) {
            super(config, jwtCache);
            this.config = config;
        }

        @Override
        public CompletableFuture<Either<BillingResult, AuthToken>> authenticate(Context activity, ThreadPool threadPool) {
            // Unlike ForSocial, the exchange is keyed by the OAuth2 client id, and the returned
            // token pair is saved through storeLoginInfo before the access token is handed back.
            return storeLoginInfo(
                Server.socialAccessTokenToLoginInfoAsync(config.getSocialProvider(), config.getSocialAccessToken(), config.getOAuth2ClientId(), threadPool.getExecutorService()),
                activity,
                threadPool
            );
        }
    }
}
