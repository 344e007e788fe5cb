/*
 * Turns BigDecimal prices into locale-specific currency strings. An instance is built by create
 * from a LocaleInfo, which gives a left Error when the locale yields no currency code or setup
 * throws, and codes listed in ZERO_FRACTION_CURRENCIES get no fraction digits. The static format
 * helpers choose an instance from the process-wide Cache. They prefer the reference locale when
 * its own currency equals the requested code, and otherwise use the formatter found for that code
 * through the default locale or the first available locale using it.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

final class CurrencyFormatter {

    private final LocaleInfo localeInfo;

    private final NonEmptyString currencyCodeNE;

    private final NumberFormat numberFormat;

    CurrencyFormatter(final LocaleInfo localeInfo,
                      final NonEmptyString currencyCodeNE,
                      final NumberFormat numberFormat) {
        this.localeInfo = localeInfo;
        this.currencyCodeNE = currencyCodeNE;
        this.numberFormat = numberFormat;
    }

    // Currencies that are formatted without fraction digits
    private static final Set<String> ZERO_FRACTION_CURRENCIES = new HashSet<>(Arrays.asList(
            "BIF",
            "CLP",
            "DJF",
            "JPY",
            "KMF",
            "KRW",
            "MGA",
            "PYG",
            "RWF",
            "UGX",
            "VND",
            "VUV",
            "XAF",
            "XOF",
            "XPF"
    ));

    /**
     * Changes and returns the same NumberFormat it was given. For a listed code such as JPY, a
     * format that would print two decimals prints none; other codes pass through unchanged.
     */
    private static NumberFormat adjustFractionDigits(final NumberFormat numberFormatSrc,
                                                     final String currencyCode) {
        final NumberFormat numberFormatRef;
        if (ZERO_FRACTION_CURRENCIES.contains(currencyCode)) {
            numberFormatRef = numberFormatSrc;
            numberFormatRef.setMinimumFractionDigits(0);
            numberFormatRef.setMaximumFractionDigits(0);
        } else {
            numberFormatRef = numberFormatSrc;
        }
        return numberFormatRef;
    }

    /**
     * An empty currency code from localeInfo becomes a left Error. Any exception while building
     * the NumberFormat is caught and also returned as a left, so callers never see a throw.
     */
    static Either<Error, CurrencyFormatter> create(@NonNull final LocaleInfo localeInfo) {
        try {
            return Either.ofOptional(localeInfo.getCurrencyCode(), () ->
                            Error.of("Locale doesn't have a valid currency associated with it (locale=%s)",
                                    localeInfo
                            )
                    )
                    .mapRight(currencyCode -> new CurrencyFormatter(
                            localeInfo,
                            currencyCode,
                            adjustFractionDigits(NumberFormat.getCurrencyInstance(localeInfo.getLocale()),
                                    currencyCode.toString()
                            )
                    ));
        } catch (final Exception exception) {
            return Either.left(Error.of(
                    exception,
                    "Failed to create a currency formatter (locale=%s)",
                    localeInfo
            ));
        }
    }

    /**
     * Failure falls back in two stages: first the default-locale currency format, then an empty
     * string. Either way the caller always gets a String.
     */
    public String format(@NonNull final BigDecimal price) {
        try {
            return numberFormat.format(price);
        } catch (final Exception exception) {
            // The currency is read in its own try because NumberFormat.getCurrency may throw, for
            // example UnsupportedOperationException. The log line should not abort the fallback.
            Object currency;
            try {
                currency = numberFormat.getCurrency();
            } catch (final Exception exception2) {
                currency = null;
            }
            Logger.error(String.format(Locale.getDefault(), "Failed to format a price (currency=%s)",
                    currency == null ? "n/a" : currency
            ));
            try {
                // fall back to the default currency format
                return NumberFormat.getCurrencyInstance().format(price);
            } catch (final Exception exception2) {
                return "";
            }
        }
    }

    public NonEmptyString getCurrencyCode() {
        return currencyCodeNE;
    }

    public LocaleInfo getLocaleInfo() {
        return localeInfo;
    }

    public NumberFormat getNumberFormat() {
        return numberFormat;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "locale=%s currency_code=%s", localeInfo, currencyCodeNE);
    }

    // Helper methods

    public static Optional<String> format(@Nullable final BigDecimal price,
                                          @NonNull final String currencyCode) {
        return format(price, currencyCode, null);
    }

    /**
     * The reference locale is used only when its Currency has the same code; for example,
     * Locale.GERMANY with "EUR" uses the German formatter, but with "USD" it falls to the per-code
     * lookup. The result is empty when no formatter can be built for the code.
     */
    public static Optional<String> format(@Nullable final BigDecimal price,
                                          @NonNull final String currencyCode,
                                          @Nullable final Locale referenceLocale) {
        final Cache currencyFormatterCache = Cache.getInstance();
        // The filter compares the locale's own Currency, not the cached formatter's code, against
        // currencyCode.
        final Optional<CurrencyFormatter> matchingCurrencyFormatterOptional = Optional.ofNullable(referenceLocale)
                .flatMap(locale -> currencyFormatterCache.get(locale)
                        .filter(currencyFormatter -> Cache.matchesCurrency(locale, currencyCode)));

        matchingCurrencyFormatterOptional.ifPresent(currencyFormatter -> Logger.debug(String.format(
                Locale.getDefault(),
                "Using reference currency formatter (%s)",
                currencyFormatter
        )));

        return OptionalUtils.or(matchingCurrencyFormatterOptional, () ->
                        currencyFormatterCache.getNearestFormatterForCurrencyCode(currencyCode))
                .map(currencyFormatter -> currencyFormatter.format(price));
    }

    private static final class Cache {

        /**
         * Created eagerly with the class, so every caller shares the same two maps.
         */
        private static final Cache instance = new Cache();

        /**
         * Keyed by currency code string. It holds the nearest formatter found for that code.
         */
        private final ConcurrentMap<String, CurrencyFormatter> currencyCodeToFormatterMap =
                new ConcurrentHashMap<>(4);

        /**
         * Keyed by Locale, one formatter per locale. This map is also filled indirectly by lookups
         * by code.
         */
        private final ConcurrentMap<Locale, CurrencyFormatter> localeToCurrencyFormatterMap =
                new ConcurrentHashMap<>(4);

        private Cache() {
        }

        public static Cache getInstance() {
            return instance;
        }

        static boolean matchesCurrency(@NonNull final Locale locale, @NonNull final String currencyCode) {
            return isMatchingCurrency(locale, currencyCode);
        }

        /**
         * Currency.getInstance throws for locales without a supported country, and it can return
         * null. Both cases count as no match.
         */
        private static boolean isMatchingCurrency(@NonNull final Locale locale, @NonNull final String currencyCode) {
            try {
                return Optional.ofNullable(Currency.getInstance(locale))
                        .filter(currency -> TextUtils.equals(currency.getCurrencyCode(), currencyCode))
                        .isPresent();
            } catch (final Exception exception) {
                return false;
            }
        }

        /**
         * A left from create is logged and mapped to null. Since computeIfAbsent stores nothing
         * for a null result, a failing locale is retried on every call rather than cached as a
         * failure.
         */
        @NonNull
        public Optional<CurrencyFormatter> get(@NonNull final Locale locale) {
            try {
                return Optional.ofNullable(localeToCurrencyFormatterMap.computeIfAbsent(locale,
                        locale2 -> CurrencyFormatter.create(new LocaleInfo(locale2))
                                .fold(error -> {
                                    Logger.errorD(error.toString());
                                    return null;
                                }, e -> e)
                ));
            } catch (final Exception exception) {
                return Optional.empty();
            }
        }

        /**
         * The default locale wins if its currency matches. Otherwise the first match in
         * getAvailableLocales order is used, so JPY under a US default resolves to whichever
         * available locale first has JPY. The chosen locale's formatter is also cached by locale
         * through get, and a code with no matching locale stays uncached and is searched again
         * next time.
         */
        @NonNull
        public Optional<CurrencyFormatter> getNearestFormatterForCurrencyCode(@NonNull final String currencyCode) {
            return Optional.ofNullable(currencyCodeToFormatterMap.computeIfAbsent(currencyCode,
                    currencyCode2 -> OptionalUtils.or(Optional.of(Locale.getDefault())
                                    .filter(locale -> isMatchingCurrency(locale, currencyCode2)),
                            () -> Arrays.stream(Locale.getAvailableLocales())
                                    .filter(locale -> isMatchingCurrency(locale, currencyCode2))
                                    .findFirst())
                            .flatMap(this::get)
                            .orElse(null)
            ));
        }
    }
}
