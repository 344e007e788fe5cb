/*
 * Validates a country code and an optional administrative area into an immutable address. create
 * parses the code into a Locale.IsoCountryCode constant, then demands a non-empty administrative
 * area only for constants listed in CODES_WITH_ADMINISTRATIVE_AREAS. Any failure becomes a Left
 * whose message names the input.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

final class ExternalTransactionAddress {

    /**
     * Codes for which create demands an administrative area; the list holds a single entry.
     */
    private static final List<Locale.IsoCountryCode> CODES_WITH_ADMINISTRATIVE_AREAS =
        SingleElementList.of(Locale.IsoCountryCode.valueOf("IN"));

    @NonNull
    private final Locale.IsoCountryCode code;

    @Nullable
    private final String administrativeArea;

    private ExternalTransactionAddress(
        @NonNull Locale.IsoCountryCode code,
        @Nullable String administrativeArea) {
        this.code = code;
        this.administrativeArea = administrativeArea;
    }

    static Either<Error, ExternalTransactionAddress> create(
        @Nullable String countryCode, @Nullable String administrativeArea) {
        return Either.ofOptional(
            Optional.ofNullable(countryCode)
                .filter(s -> !TextUtils.isEmpty(s))
                .flatMap(s -> {
                    try {
                        return Optional.of(Locale.IsoCountryCode.valueOf(s));
                    } catch (IllegalArgumentException e) {
                        return Optional.empty();
                    }
                }),
            () -> Error.of("Invalid external transaction address code (%s)", countryCode))
            .flatMapRight(code ->
                Either.ofBoolean(
                    !requiresAdministrativeArea(code) || !TextUtils.isEmpty(administrativeArea),
                    () -> Error.of(
                        "External transaction administrative area is required (country=%s)",
                        code),
                    () -> Optional.ofNullable(administrativeArea))
                    .mapRight(mayAdministrativeArea ->
                        new ExternalTransactionAddress(code, mayAdministrativeArea.orElse(null))));
    }

    private static boolean requiresAdministrativeArea(Locale.IsoCountryCode code) {
        return CODES_WITH_ADMINISTRATIVE_AREAS.stream()
            .anyMatch(supportedCode -> supportedCode == code);
    }

    @NonNull
    public Optional<String> getAdministrativeArea() {
        return Optional.ofNullable(administrativeArea);
    }

    @NonNull
    public Locale.IsoCountryCode getCode() {
        return code;
    }

}
