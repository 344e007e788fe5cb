/*
 * Wraps a platform Locale and resolves language and country codes to one of the locales the device
 * reports as available. The parse overloads feed into each other: a Locale is split into language
 * and country strings, both must be non-empty, they are joined into the underscore form, and that
 * code is looked up in a shared cache. The cache is one process-wide instance whose concurrent map
 * remembers successful matches, while unmatched codes are searched again on every call. Failures
 * come back as the left side of an Either instead of being thrown.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;
import android.util.Pair;

import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class LocaleInfo {

  //=========================================================================================================
  // fields

  private final Locale locale;

  //=========================================================================================================
  // constructor

  LocaleInfo(Locale locale) {
    this.locale = locale;
  }

  //=========================================================================================================
  // factory methods

  public static LocaleInfo getDefault() {
    // Skips the cache and the availability check, so it can return a locale that parse would
    // reject, for example a default locale with no country.
    return new LocaleInfo(Locale.getDefault());
  }

  //---------------------------------------------------------------------------------------------------------

  public static Either<Error, LocaleInfo> parse(Locale locale) {

    // Only language and country are kept; script and variant are dropped, and a locale such as
    // plain "en" fails because its country is empty.
    return parse(
      locale.getLanguage(),
      locale.getCountry()
    );

  }

  //---------------------------------------------------------------------------------------------------------

  public static Either<Error, LocaleInfo> parse(String localeCode) {

    // An empty code gets the error below; otherwise the whole string, e.g. "en_US", goes to the
    // cache lookup as it is, without being split or normalised.
    return OptionalUtils.fold(
      NonEmptyString.of(localeCode),
      LocaleInfo::parse,
      () -> Either.left(Error.of("Locale ISO code string cannot be empty!"))
    );

  }

  //=========================================================================================================
  // methods

  Optional<NonEmptyString> getCurrencyCode() {

    // Currency.getInstance throws for a country it does not support, so the catch turns that into
    // an empty result instead of an exception.
    try {

      // ofNullable covers locales that have no currency; for en_US the result holds "USD".
      return Optional.<Currency>ofNullable(Currency.getInstance(locale))
        .flatMap(c -> NonEmptyString.of(c.getCurrencyCode()));

    } catch (Exception ignore) {
      return Optional.empty();
    }

  }

  //---------------------------------------------------------------------------------------------------------

  public Locale getLocale() {
    return locale;
  }

  //=========================================================================================================
  // Object

  @Override
  public String toString() {
    return locale.toString();
  }

  //=========================================================================================================
  // private implementation

  public static Either<Error, LocaleInfo> parse(String langCode, String countryCode) {

    // Both codes must be non-empty before they are paired, and flatMapRight runs the lookup only
    // when that check succeeded.
    return Either.ofOptional(
      NonEmptyString
        .of(langCode)
        .flatMap(l -> NonEmptyString.of(countryCode).map(c -> Pair.create(l, c))),
      () -> Error.of("Locale country or language code is empty!")
    ).flatMapRight(langAndCountryPair -> parse(langAndCountryPair.first, langAndCountryPair.second));

  }

  //---------------------------------------------------------------------------------------------------------

  static Either<Error, LocaleInfo> parse(NonEmptyString langCode, NonEmptyString countryCode) {

    // Produces the underscore form that Locale.toString uses, e.g. "de" and "DE" give "de_DE".
    return parse(
      langCode.join(countryCode, "_")
    );

  }

  //---------------------------------------------------------------------------------------------------------

  static Either<Error, LocaleInfo> parse(NonEmptyString localeCode) {

    // The error message carries the code that was searched, which helps tell a bad code from a
    // locale the device lacks.
    return Either.ofOptional(
      Cache.getInstance().getLocaleByISOCode(localeCode),
      () -> Error.of("Failed to locate a descriptor for locale (code=%s)", localeCode.getString())
    );

  }

  //=========================================================================================================
  // nested types

  private final static class Cache {

    //-------------------------------------------------------------------------------------------------------
    // fields

    private final static Cache instance = new Cache();

    /**
     * Keys are the exact code strings, so "en_us" and "en_US" are separate entries.
     */
    private final ConcurrentMap<String, LocaleInfo> codeToLocaleDescMap = new ConcurrentHashMap<>(4);

    //-------------------------------------------------------------------------------------------------------
    // factory methods

    public static Cache getInstance() {
      return instance;
    }

    //-------------------------------------------------------------------------------------------------------
    // methods

    public Optional<LocaleInfo> getLocaleByISOCode(NonEmptyString code) {
      // The match is a linear scan over every available locale, comparing toString
      // case-sensitively, so "en_us" never matches "en_US". ConcurrentHashMap runs the scan at
      // most once per key at a time.
      return Optional.ofNullable(
        codeToLocaleDescMap.computeIfAbsent(
          code.getString(),
          c -> Arrays
            .stream(Locale.getAvailableLocales())
            .filter(l -> TextUtils.equals(l.toString(), c))
            .findFirst()
            .map(LocaleInfo::new)
            .orElse(null) // a null result is not stored in the map
        )
      );
    }

  }

}
