package com.privonor.android.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Optional;

/** Represents a string value of a JWT token. */
public final class TokenValue {

    /**
     * Null means no custom expiry time, so the expiry is taken from the decoded token.
     */
    private final ExpiryTime customExpiryTime;

    /**
     * Always taken from a NonEmptyString, since every factory goes through one.
     */
    private final String token;

    private TokenValue(final String token, final ExpiryTime customExpiryTime) {
        this.token = token;
        this.customExpiryTime = customExpiryTime;
    }

    /**
     * Decodes this {@link TokenValue} into a {@link DecodedJWT} using the given
     * {@link JWTCache}. This operation ignores {@link #getCustomExpiryTime()} and decodes the token itself.
     *
     * @param cache   the {@link JWTCache} to use for the decoding
     * @return either a {@link DecodedJWT} or a decoding error
     */
    @NonNull
    Either<Error, DecodedJWT> decode(final @NonNull JWTCache cache) {
        return cache.decode(token);
    }

    /**
     * Attempts to obtain the custom expiry time of this {@link TokenValue}.
     *
     * @return a custom expiry time if it has been set, or an empty optional otherwise
     */
    @NonNull
    public Optional<ExpiryTime> getCustomExpiryTime() {
        return Optional.ofNullable(customExpiryTime);
    }

    /**
     * Attempts to obtain the expiry time of this {@link TokenValue}, using the given
     * {@link JWTCache} to decode the token should it be needed. If there was no
     * custom expiry time specified in {@link #getCustomExpiryTime()} and the decoding of
     * the token failed, then this operation returns an empty expiry time.
     *
     * @param cache   the {@link JWTCache} to use for the decoding
     * @return an expiry time, or an empty expiry time
     */
    @NonNull
    Maybe<ExpiryTime> getExpiryTime(final @Nullable JWTCache cache) {
        // A custom expiry time takes priority, and the token is then never decoded. Without a
        // cache, DecodedJWT.parse is used directly on each call.
        return Maybe.fromOptional(getCustomExpiryTime())
            // Only decode the token when no custom expiry time is set
            .or(() -> Maybe.ofNullable(cache)
                .fold(c -> c.decode(token), () -> DecodedJWT.parse(token))
                .fold(
                    error -> {
                        // A decoding failure gives no expiry time instead of an error. The warning
                        // is logged only when DEBUG level is allowed.
                        if (Logger.isAllowed(LogLevel.DEBUG))
                            Logger.warnD("Failed to decode a JWT: %s", error);
                        return Maybe.none();
                    },
                    DecodedJWT::getExpiryTime
                )
            );
    }

    /**
     * Determines whether the token value is expired, based on the custom expiry
     * time if set, or on the decoded expiry time otherwise.
     *
     * @param cache   the {@link JWTCache} to use for the decoding
     * @return whether the token is expired
     * @see #getExpiryTime(JWTCache)
     */
    boolean isExpired(final @Nullable JWTCache cache) {
        // Goes through getExpiryTime, so a custom expiry time overrides the one in the token.
        return getExpiryTime(cache).contains(ExpiryTime::isExpired);
    }

    @NonNull
    @Override
    public String toString() {
        // Returns the raw token, so any string concatenation or log of a TokenValue prints the
        // full token.
        return token;
    }

    /**
     * Returns a copy of this {@link TokenValue} with an updated {@linkplain #getCustomExpiryTime() custom expiry-time}.
     *
     * @param customExpiryTime   the new custom expiry-time, can be {@code null} to remove
     * @return the new instance
     */
    @NonNull
    public TokenValue withCustomExpiryTime(final @Nullable ExpiryTime customExpiryTime) {
        // Keeps the same token. Passing null makes getExpiryTime fall back to decoding the token.
        return new TokenValue(token, customExpiryTime);
    }

    /**
     * Attempts to construct a new {@link TokenValue}.
     * No custom expiry time can be specified through this method.
     *
     * @param token   the string representation of the token
     * @return either a new token value, or an invalid token error
     */
    @NonNull
    public static Either<Error, TokenValue> of(final @Nullable String token) {
        return of(token, (ExpiryTime) null);
    }

    /**
     * Attempts to construct a new {@link TokenValue}.
     *
     * @param token   the string representation of the token
     * @param customExpiryTime   custom expiry-time which will be used instead of the decoded one
     * @return either a new token value, or an invalid token error
     */
    @NonNull
    public static Either<Error, TokenValue> of(
        final @Nullable String token,
        final @Nullable ExpiryTime customExpiryTime
    ) {
        // A null string, or any string NonEmptyString.of rejects, becomes a Left carrying this
        // error. No exception is thrown.
        return Either
            .ofOptional(NonEmptyString.of(token), () -> Error.of("The provided string is either empty or invalid."))
            .mapRight(t -> of(t, customExpiryTime));
    }

    @NonNull
    static TokenValue of(final @NonNull NonEmptyString token) {
        return of(token, (ExpiryTime) null);
    }

    @NonNull
    static TokenValue of(
        final @NonNull NonEmptyString token,
        final @Nullable ExpiryTime customExpiryTime
    ) {
        return new TokenValue(token.toString(), customExpiryTime);
    }

}
