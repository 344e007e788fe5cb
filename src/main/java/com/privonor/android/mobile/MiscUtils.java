/*
 * Parses numbers and ISO-8601 timestamps into Maybe values, draws bounded random numbers and
 * formats a connection-state error message. A timestamp goes from parseIso8601Millis through the
 * regex into toEpochMillis. That method range-checks the fields, converts the date with
 * toEpochDay, and adds time, fraction and offset.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MiscUtils {
  /**
   * Only digit counts are checked here; impossible values such as month 13 are rejected later in
   * toEpochMillis.
   */
  private static final Pattern ISO_8601 = Pattern.compile(
      "^" + "(\\d{4})-(\\d{2})-(\\d{2})"  // YYYY-MM-DD
          + "[Tt ]"                        // separator
          + "(\\d{2}):(\\d{2}):(\\d{2})"   // HH:MM:SS
          + "(?:\\.(\\d+))?"               // optional fraction of second
          + "([Zz]|[+-]\\d{2}:?\\d{2})?"   // optional timezone offset
          + "$"
  );
  /**
   * Days in 400 Gregorian years: 400 * 365 + 97 leap days.
   */
  private static final long DAYS_PER_ERA = 146097;
  private static final long MARCH_FIRST_EPOCH_SHIFT_DAYS = 719468;
  private static final long SECONDS_PER_DAY = 60 * 60 * 24;

  private static int daysInMonth(final int year, final int month) {
    if (month == 2) {
      return ((((year % 4) == 0) && ((year % 100) != 0)) || ((year % 400) == 0)) ? 29 : 28;
    } else if ((month == 4) || (month == 6) || (month == 9) || (month == 11)) {
      return 30;
    } else {
      return 31;
    }
  }

  /**
   * nextDouble draws from [0, bound); a draw within one ulp of maxBound snaps to it, so the bound
   * itself can be returned. maxBound must be positive.
   */
  static float randomInclusive(final float maxBound) {
    double bound = maxBound;
    final double value = ThreadLocalRandom.current().nextDouble(bound);
    return (float) (Math.abs(value - bound) <= Math.ulp(maxBound) ? bound : value);
  }

  static int randomInclusive(final int maxBound) {
    // Adding 1 as a long avoids overflow at Integer.MAX_VALUE; the result lies in [0, maxBound].
    return (int) ThreadLocalRandom.current().nextLong(maxBound + 1L);
  }

  /**
   * Counts from March-first years so the leap day comes last. Trace for 1970-01-01: q0 1969, q1 4,
   * q2 369, q3 134774, month term 306, q4 135080, and 4 * 146097 + 135080 - 719468 = 0.
   */
  private static long toEpochDay(final int year, final int month, final int day) {
    final int q0 = year - ((month <= 2) ? 1 : 0);
    // Floor division by 400 (eras), also for negative years.
    final int q1 = ((q0 >= 0) ? q0 : q0 - 399) / 400;
    final int q2 = q0 - (q1 * 400);
    final int q3 = q2 * 365 + q2 / 4 - q2 / 100;
    final int q4 = q3 + (((month + ((month > 2) ? -3 : 9)) * 153 + 2) / 5) + (day - 1);
    return (q1 * DAYS_PER_ERA) + q4 - MARCH_FIRST_EPOCH_SHIFT_DAYS;
  }

  private static Maybe<Long> toEpochMillis(final Matcher matcher) {
    final int year = Integer.parseInt(matcher.group(1));
    final int month = Integer.parseInt(matcher.group(2));
    final int day = Integer.parseInt(matcher.group(3));
    final int hour = Integer.parseInt(matcher.group(4));
    final int minute = Integer.parseInt(matcher.group(5));
    final int second = Integer.parseInt(matcher.group(6));
    // Only upper bounds are needed because the regex admits digits only; second 60 or 2023-02-29
    // yields none.
    final boolean valid = (month >= 1) && (month <= 12) && (day >= 1)
        && (day <= daysInMonth(year, month)) && (hour <= 23) && (minute <= 59)
        && (second <= 59);
    // Subtracting the offset turns local time into UTC: 1970-01-01T01:00:00+01:00 gives 3600000 -
    // 3600000 = 0.
    return Maybe.when(valid, () -> toEpochDay(year, month, day))
        .map((final Long epochDay) -> (long) (SECONDS_PER_DAY * (long) epochDay)
            + (3600 * hour) + (60 * minute) + second)
        .map((final Long value) -> value * 1_000)
        .map((final Long value) -> value + toSubSecondMillis(matcher.group(7)))
        .map((final Long utcMillis) -> utcMillis - toOffsetMillis(matcher.group(8)));
  }

  /**
   * Null or Z gives 0; -05:30 drops the sign and colon, reads 05 as hours and 30 as minutes, and
   * returns -19800000.
   */
  private static long toOffsetMillis(final String str) {
    return Maybe.ofNullable(str)
        .filter((final String value) -> !value.equalsIgnoreCase("Z"))
        .map((final String value) -> {
          final String trimmed = value.substring(1).replace(":", "");
          final long utcMillis = (Long.parseLong(trimmed.substring(0, 2)) * 60 * 60 * 1_000)
              + (Long.parseLong(trimmed.substring(2)) * 60 * 1_000);
          return (value.charAt(0) == '-') ? -utcMillis : utcMillis;
        })
        .orElse(0L);
  }

  /**
   * Null, empty or unparsable text, including overflow, gives none instead of throwing; parseLong
   * below behaves the same.
   */
  static Maybe<Integer> parseInt(final String str) {
    if (TextUtils.isEmpty(str)) {
      return Maybe.none();
    }
    try {
      return Maybe.of(Integer.parseInt(str));
    } catch (final Exception ignored) {
      return Maybe.none();
    }
  }

  static Maybe<Long> parseIso8601Millis(final String str) {
    return Maybe.ofNullable(str)
        .map(String::trim)
        .map(ISO_8601::matcher)
        .filter(Matcher::matches)
        .flatMap(MiscUtils::toEpochMillis);
  }

  static Maybe<Long> parseLong(final String str) {
    if (TextUtils.isEmpty(str)) {
      return Maybe.none();
    }
    try {
      return Maybe.of(Long.parseLong(str));
    } catch (final Exception ignored) {
      return Maybe.none();
    }
  }

  /**
   * Truncates to three digits: 5 gives 500, 123456 gives 123.
   */
  private static long toSubSecondMillis(final String str) {
    return Maybe.ofNullable(str)
        .map((final String value) -> Long.parseLong((value + "00").substring(0, 3)))
        .orElse(0L);
  }

  static String buildWrongConnectionStateErrorMessage(final String prefix,
      final String expectedName,
      final IBillingConnectionState currentState) {
    final Optional<NonEmptyString> nonEmptyPrefix = NonEmptyString.of(prefix);
    // True when the stripped prefix ends in punctuation or another character that is not a space,
    // letter or digit. Then "Error: " yields "Error: Wrong ...", while "Billing" yields "Billing
    // wrong ...".
    final boolean shouldWrapFirstWord = nonEmptyPrefix.flatMap(
        (final NonEmptyString value) -> NonEmptyString.of(value.getString().strip()).filter(
            (final NonEmptyString str) -> !Character.isSpaceChar((str.getString().charAt(str.getString().length() - 1)))
            && !Character.isAlphabetic((str.getString().charAt(str.getString().length() - 1)))
                && !Character.isDigit(str.getString().charAt(str.getString().length() - 1))
        )
    ).isPresent();
    return String.format("%s%srong connection state (expected=%s current=%s)",
        prefix != null ? prefix : "",
        shouldWrapFirstWord ? "W" : " w",
        expectedName,
        currentState
    );
  }
}
