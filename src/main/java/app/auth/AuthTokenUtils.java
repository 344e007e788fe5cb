/*
 * Gets a token's string by passing the result of its a method to OAuthToken.requireValue.
 * getTokenValue is the public entry to the private helper.
 */
package app.auth;

import com.yandex.authsdk.YandexAuthToken;

import oauth.OAuthToken;

public abstract class AuthTokenUtils {
    public static final String getTokenValue(YandexAuthToken yandexAuthToken) {
        return AuthTokenUtils.extractTokenValue(yandexAuthToken);
    }

    private static final String extractTokenValue(YandexAuthToken token) {
        return OAuthToken.requireValue(token.a());
    }
}
