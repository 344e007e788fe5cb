/*
 * Checks that a currency code names a known java.util.Currency and stores the amount as a whole
 * number of millionths of a unit. create returns either an Error for a bad code or the finished
 * price.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import java.util.Currency;
import java.util.Optional;

final class ExternalTransactionPrice {

    /**
     * Scale from whole units to micros.
     */
    private static final double MICROS = 1e6;

    private final long amountMicros;
    private final Currency currency;

    private ExternalTransactionPrice(double amount, Currency currency) {
        // The cast truncates toward zero and does not round: 2.5 becomes 2500000, 0.0000015
        // becomes 1. Values past the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
        this.amountMicros = (long) (amount * MICROS);
        this.currency = currency;
    }

    /**
     * Only the currency code is validated; the amount is accepted as given, negative or not.
     */
    static Either<Error, ExternalTransactionPrice> create(double amount, String currencyCode) {
        return Either.ofOptional(
            Optional.ofNullable(currencyCode)
                .filter(s -> !TextUtils.isEmpty(s))
                .flatMap(s -> {
                    // Currency.getInstance throws for codes it does not recognise, so the catch
                    // turns that case into the Error branch as well.
                    try {
                        return Optional.ofNullable(
                            Currency.getInstance(currencyCode)
                        );
                    } catch (Exception e) {
                        // Just a bad currency code
                        return Optional.empty();
                    }
                }),
            () -> Error.of("Invalid external transaction price currency code (code=%s)", currencyCode)
        ).mapRight(currency -> new ExternalTransactionPrice(amount, currency));
    }

    public long getAmountMicros() {
        return amountMicros;
    }

    public Currency getCurrency() {
        return currency;
    }
}
