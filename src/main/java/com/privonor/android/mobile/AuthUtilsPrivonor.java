/*
 * Reads the current OAuth access and refresh tokens from XLogin as parsed token objects, saves a
 * token pair with its expiry to the AUTH preference store, clears those keys, and builds an OAuth
 * LoginConfig.
 */
package com.privonor.android.mobile;

import android.content.Context;

import com.privonor.android.login.LoginConfig;
import com.privonor.android.login.XLogin;

import java.util.function.Supplier;

final class AuthUtilsPrivonor {
    static final long NO_EXPIRY_EPOCH_SECS = -1L;
    private static final String KEY_ACCESS_TOKEN = "oauthAccessToken";
    private static final String KEY_REFRESH_TOKEN = "oauthRefreshToken";
    private static final String KEY_EXPIRE = "oauthExpire";

    public static void clearPrefs(final Context context) {
        PreferencesManager.of(AppContext.of(context))
            .open(PreferenceStoreId.AUTH)
            .edit()
            .remove(KEY_ACCESS_TOKEN)
            .remove(KEY_REFRESH_TOKEN)
            .remove(KEY_EXPIRE)
            .apply();
    }

    /**
     * A value that TokenValue.of rejects becomes an empty Maybe. A null supplier, or one yielding
     * nothing, leaves the parsed token without a custom expiry.
     */
    private static Either<Error, TokenValue> parseRawToken(final String value, final Supplier<Maybe<ExpiryTime>> expiryTimeSupplier) {
        return TokenValue.of(value).mapRight(v -> Maybe.ofNullable(expiryTimeSupplier).flatMap(Supplier::get).fold(v::withCustomExpiryTime, () -> v));
    }

    public static Maybe<AuthRefreshToken> getCurrentRefreshToken() {
        // Refresh tokens get no custom expiry.
        return parseRawToken(XLogin.getRefreshToken(), null).asMaybeRight().map(AuthRefreshToken::of);
    }

    public static Maybe<AuthToken> getCurrentToken() {
        // The XLogin expiry, in epoch seconds, is attached only when it is non-null.
        return parseRawToken(XLogin.getToken(), () -> Maybe.ofNullable(XLogin.getTokenExpireTime()).map(ExpiryTime::ofEpochSecs)).asMaybeRight().map(AuthToken::of);
    }

    public static void writeToPrefs(
        final Context context,
        final AuthToken authToken,
        final AuthRefreshToken authRefreshToken,
        final JWTCache jwtCache
    ) {
        final PreferenceStore.Editor editor = PreferencesManager.of(AppContext.of(context))
            .open(PreferenceStoreId.AUTH)
            .edit()
            .putString(KEY_ACCESS_TOKEN, authToken.getValue().toString())
            .putLong(KEY_EXPIRE, authToken.getValue().getExpiryTime(jwtCache).map(ExpiryTime::toEpochSecs).orElse(NO_EXPIRY_EPOCH_SECS));

        // A null refresh token removes the stored one, so an older refresh token is not left next
        // to the new access token.
        if (authRefreshToken != null) {
            editor.putString(KEY_REFRESH_TOKEN, authRefreshToken.getValue().toString());
        } else {
            editor.remove(KEY_REFRESH_TOKEN);
        }

        editor.apply();
    }

    public static LoginConfig buildLoginConfig(
        final LoginUuid loginId,
        final OAuth2ClientId oAuth2ClientId
    ) {
        return new LoginConfig.OauthBuilder().setProjectId(loginId.toString()).setOauthClientId(oAuth2ClientId.toInteger()).build();
    }

    public static LoginConfig buildLoginConfig(
        final Config.Integration.Privonor.Authentication.ForOAuth2 config
    ) {
        return buildLoginConfig(config.getLoginUuid(), config.getOAuth2ClientId());
    }
}
