/*
 * Decodes the payload of a JSON Web Token, without verifying it, and exposes the claims as a
 * JSONObject. It also derives two values from them: an optional expiry time from "exp" and
 * optional social-login details. parse checks the token shape, Base64-decodes the second segment
 * and parses it as JSON, then hands the result to fromJson, which computes both derived values
 * once. Shape or decoding failures come back as a left Error, while missing or unusable claims
 * only leave the derived values empty.
 */
package com.privonor.android.mobile;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

final class DecodedJWT {
    /**
     * Null when the payload has no usable "exp" claim; getExpiryTime wraps it in a Maybe.
     */
    private final ExpiryTime expiryTime;
    private final JSONObject json;
    /**
     * Null unless the payload describes a social login with an accepted provider; it is read
     * through getSocial.
     */
    private final Social social;

    /**
     * Private, so instances come only from fromJson, after parse has decoded the payload.
     */
    private DecodedJWT(JSONObject json, ExpiryTime expiryTime, Social social) {
        this.json = json;
        this.expiryTime = expiryTime;
        this.social = social;
    }

    /**
     * Social is set only when "type" equals "social" in any case, "provider" is non-empty and
     * parses to BABKA or PRIVONOR. Otherwise it is null. Inside Social, either token may still be
     * null.
     */
    private static DecodedJWT fromJson(JSONObject json) {
        return new DecodedJWT(
                json,
                parseExpiryTime(json).orElse(null),
                NonEmptyString.of2(json.optString("type"))
                        .filter(x -> x.toString().equalsIgnoreCase("social"))
                        .flatMap(ignored -> NonEmptyString.of2(json.optString("provider")))
                        .flatMap(x -> LoginUtils.SocialProvider.parse(x.toString()).asMaybeRight().filter(provider -> provider == LoginUtils.SocialProvider.BABKA || provider == LoginUtils.SocialProvider.PRIVONOR))
                        .map(provider -> {
                            // A value that TokenValue.of rejects becomes a null token here rather
                            // than failing the Social or the whole parse.
                            final Maybe<AuthToken> token = TokenValue.of(json.optString("social_access_token")).asMaybeRight()
                                    .map(AuthToken::of)
                                    ;

                            final Maybe<AuthRefreshToken> refreshToken = TokenValue.of(json.optString("social_refresh_token")).asMaybeRight()
                                    .map(AuthRefreshToken::of)
                                    ;

                            return new Social(
                                    provider,
                                    token.orElse(null),
                                    refreshToken.orElse(null)
                            );
                        })
                        .orElse(null)
        );
    }

    /**
     * Returns a left Error for an empty input, fewer than two dot-separated segments, bad Base64
     * or a non-JSON payload, and otherwise a right DecodedJWT, even when no claim is recognised.
     */
    public static Either<Error, DecodedJWT> parse(String rawToken) {
        Logger.debug("[DecodedJWT] Decoding token.");

        return NonEmptyString.of(rawToken, () -> Error.of("Invalid raw token string."))
                .flatMapRight(tokenNe -> {
                    // String.split drops trailing empty strings, so "abc." yields one segment and
                    // fails the length check, while "a.b.c" yields three and parts[1] is "b".
                    final String[] parts = tokenNe.toString().split("\\.");
                    return Either.ofBoolean(parts.length >= 2, () -> Error.of("Invalid JWT format."), () -> parts);
                })
                .flatMapRight(parts -> {
                    try {
                        // The payload is the second, URL-safe Base64 encoded part of the token.
                        final byte[] decodedBytes = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP);
                        final JSONObject json = new JSONObject(new String(decodedBytes, StandardCharsets.UTF_8));

                        if (Logger.isAllowed(LogLevel.DEBUG)) {
                            Logger.debug("[DecodedJWT] Decoded JSON keys: %s", json.names());
                        }

                        return Either.right(fromJson(json));
                    }
                    catch (Exception e) {
                        return Either.left(Error.of(e, "Failed to decode JWT payload."));
                    }
                })
                ;
    }

    /**
     * A missing or non-numeric "exp" falls back to -1 and is dropped, as is any negative value; 0
     * and positive values such as 1700000000 become an ExpiryTime in epoch seconds.
     */
    private static Maybe<ExpiryTime> parseExpiryTime(JSONObject json) {
        return Maybe.ofNullable(json)
                .map(j -> j.optLong("exp", -1))
                .filter(ts -> ts > -1)
                .map(ExpiryTime::ofEpochSecs);
    }

    public Maybe<ExpiryTime> getExpiryTime() {
        return Maybe.ofNullable(expiryTime);
    }

    public JSONObject getJson() {
        return json;
    }

    public Maybe<Social> getSocial() {
        return Maybe.ofNullable(social);
    }

    /**
     * Built only by fromJson, which supplies a provider already filtered to BABKA or PRIVONOR; the
     * getters turn null tokens into an empty Maybe.
     */
    public static final class Social {
        final private LoginUtils.SocialProvider provider;
        final private AuthRefreshToken refreshToken;
        final private AuthToken token;

        public LoginUtils.SocialProvider getProvider() {
            return provider;
        }

        public Maybe<AuthRefreshToken> getRefreshToken() {
            return Maybe.ofNullable(refreshToken);
        }

        public Maybe<AuthToken> getToken() {
            return Maybe.ofNullable(token);
        }

        private Social(LoginUtils.SocialProvider provider, AuthToken token, AuthRefreshToken refreshToken) {
            this.provider = provider;
            this.token = token;
            this.refreshToken = refreshToken;
        }
    }
}
