package com.privonor.android.mobile;

import androidx.annotation.NonNull;

/** An access token (JWT) that authorises calls to the store and pay station. */
public final class AuthToken {
    private final TokenValue value;

    private AuthToken(final TokenValue value) {
        this.value = value;
    }

    @NonNull
    static AuthToken of(final @NonNull TokenValue value) {
        return new AuthToken(value);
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
