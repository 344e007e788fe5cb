/*
 * Holds a token string that NonEmptyString.of accepts; create returns the token, or an Error when
 * that check yields an empty Optional.
 */
package com.privonor.android.mobile;

final class ExternalTransactionToken {

    private final String value;

    private ExternalTransactionToken(String value) {
        this.value = value;
    }

    static Either<Error, ExternalTransactionToken> create(String value) {
        return Either.ofOptional(
            NonEmptyString.of(value).map(s -> new ExternalTransactionToken(s.toString())),
            () -> Error.of("Invalid external transaction token string")
        );
    }

    @Override
    public String toString() {
        return value;
    }
}
