/*
 * Wraps a transaction ID string that is never null or empty; the only way to build one is create,
 * which returns either the wrapped value or an Error.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import java.util.Optional;

final class ExternalTransactionId {

    private final String value;

    private ExternalTransactionId(String value) {
        this.value = value;
    }

    /**
     * Null and zero-length input both fail the filter and become the Error; any other string,
     * including one of only spaces, is kept unchanged.
     */
    public static Either<Error, ExternalTransactionId> create(String value) {
        return Either.ofOptional(
            Optional.ofNullable(value)
                .filter(s -> !TextUtils.isEmpty(s))
                .map(ExternalTransactionId::new),
            () -> Error.of("Invalid external transaction ID string")
        );
    }

    @Override
    public String toString() {
        return value;
    }
}
