package com.privonor.android.mobile;

import androidx.annotation.NonNull;

/** A token that can be traded for a new {@link AuthToken} once the current one expires. */
public final class AuthRefreshToken {
    private final TokenValue value;

    private AuthRefreshToken(final TokenValue value) {
        this.value = value;
    }

    @NonNull
    static AuthRefreshToken of(final @NonNull TokenValue value) {
        return new AuthRefreshToken(value);
    }

    @NonNull
    public TokenValue getValue() {
        return value;
    }

    @NonNull
    @Override
    public String toString() {
        return value.toString();
    }
}
