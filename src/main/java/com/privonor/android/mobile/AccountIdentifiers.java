/*
 * Holds two identifier strings in final fields, set once by code in this package and read through
 * getters that may return null.
 */
package com.privonor.android.mobile;

import androidx.annotation.Nullable;

/** The account and profile ids that the game attached to a purchase. */
public final class AccountIdentifiers {
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    /**
     * Package-private, so only this package creates instances; either argument may be null.
     */
    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    @Nullable
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    @Nullable
    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
