/*
 * Parses a decimal string after trimming whitespace, returning any failure as an Error that quotes
 * the input.
 */
package com.privonor.android.mobile;

import java.math.BigDecimal;

final class BigDecimalUtils {
    private BigDecimalUtils() {}

    static Either<Error, BigDecimal> fromString(String value) {
        try {
            return Either.right(new BigDecimal(value.trim()));
        } catch (Exception e) {
            return Either.left(Error.of(e, "Not a decimal number: '%s'", value));
        }
    }
}
