/*
 * Static logging front end over android.util.Log with one global threshold. Each public method
 * checks isAllowed first, formats the message with StringUtils.format and passes it to a per-level
 * Impl method, and only the error and warn Impl methods write to Log. The variants ending in D
 * first require DEBUG to be allowed and then call the plain method, which checks its own level
 * again. The Error overloads pick the throwable or plain path depending on whether the error
 * carries a throwable. The threshold starts at ERROR and changes only through init.
 */
package com.privonor.android.mobile;

import android.util.Log;

final class Logger {

  //=========================================================================================================
  // fields

  static final String TAG = "PrivonorMobileSDK";

  /**
   * While this is true, the second clause of isAllowed always passes and only the threshold
   * decides. Setting it false rejects every level that does not compare below DEBUG.
   */
  static final boolean ALLOW_DEBUG_AND_MORE_EXPLICIT_LEVEL = true;

  //-------------------------------------------------------------------------------------------------------

  private static volatile LogLevel logLevel = LogLevel.ERROR;

  //=========================================================================================================
  // methods

  public static void debug(Throwable t, String message, Object... args) {

    // The check comes before formatting, so a suppressed message costs no formatting work.
    if (isAllowed(LogLevel.DEBUG)) {

      debugImpl(t, StringUtils.format(message, args));

    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void debug(String message, Object... args) {

    if (isAllowed(LogLevel.DEBUG)) {

      debugImpl(null, StringUtils.format(message, args));

    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void debug(Error error) {

    // A throwable is passed on so it can be logged with its stack trace; without one the plain
    // overload is used.
    final Throwable t = error.throwable;

    if (t != null) {
      debug(t, error.message);

    } else {
      debug(error.message);
    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void errorD(Error error) {

    // Logs only when DEBUG passes isAllowed and then ERROR passes inside error, so both levels
    // must be enabled.
    if (isAllowed(LogLevel.DEBUG)) {

      error(error);

    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void errorD(Throwable t, String message, Object... args) {

    // Arguments are passed on unformatted; error formats them after its own level check.
    if (isAllowed(LogLevel.DEBUG)) {

      error(t, message, args);

    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void errorD(String message, Object... args) {

    if (isAllowed(LogLevel.DEBUG)) {

      error(message, args);

    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void error(Error error) {

    // Same split as debug(Error), but the message goes to Log.e when ERROR is allowed.
    final Throwable t = error.throwable;

    if (t != null) {
      error(t, error.message);

    } else {
      error(error.message);
    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void error(Throwable t, String message, Object... args) {

    if (isAllowed(LogLevel.ERROR)) {

      errorImpl(t, StringUtils.format(message, args));

    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void error(String message, Object... args) {

    if (isAllowed(LogLevel.ERROR)) {

      errorImpl(null, StringUtils.format(message, args));

    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void info(Throwable t, String message, Object... args) {

    if (isAllowed(LogLevel.INFO)) {

      infoImpl(t, StringUtils.format(message, args));

    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void info(String message, Object... args) {

    if (isAllowed(LogLevel.INFO)) {

      infoImpl(null, StringUtils.format(message, args));

    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void infoD(String message, Object... args) {

    if (isAllowed(LogLevel.DEBUG)) {

      info(message, args);

    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void init(LogLevel level) {

    // The level is set first, so the confirmation below is filtered by the new threshold rather
    // than the old one.
    logLevel = level;

    info("Set log level to '%s'", level);

  }

  //---------------------------------------------------------------------------------------------------------

  public static boolean isAllowed(LogLevel level) {

    // Enum compareTo follows the declaration order of LogLevel, so which levels pass depends on
    // that order. For example, with the default ERROR a level passes only if it is declared at or
    // after ERROR.
    return

      (level.compareTo(logLevel) >= 0) &&              // Per current setting:    allow only this level and above
      ((ALLOW_DEBUG_AND_MORE_EXPLICIT_LEVEL)
        || (level.compareTo(LogLevel.DEBUG) < 0));     // Per build configuration: allow only levels below DEBUG

  }

  //---------------------------------------------------------------------------------------------------------

  public static void verbose(String message, Object... args) {

    // There is no throwable overload for verbose; messages at this level still go through the
    // level check and formatting.
    if (isAllowed(LogLevel.VERBOSE)) {

      verboseImpl(null, StringUtils.format(message, args));

    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void warn(Error error) {

    // Same split as error(Error), but output goes to Log.w.
    final Throwable t = error.throwable;

    if (t != null) {
      warn(t, error.message);

    } else {
      warn(error.message);
    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void warn(Throwable t, String message, Object... args) {

    // Under the default threshold of ERROR, this passes only if WARN compares at or after ERROR in
    // LogLevel.
    if (isAllowed(LogLevel.WARN)) {

      warnImpl(t, StringUtils.format(message, args));

    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void warn(String message, Object... args) {

    if (isAllowed(LogLevel.WARN)) {

      warnImpl(null, StringUtils.format(message, args));

    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void warnD(Error error) {

    // Both DEBUG and, inside warn, WARN must pass before anything is written.
    if (isAllowed(LogLevel.DEBUG)) {

      warn(error);

    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void warnD(Throwable t, String message, Object... args) {

    if (isAllowed(LogLevel.DEBUG)) {

      warn(t, message, args);

    }

  }

  //---------------------------------------------------------------------------------------------------------

  public static void warnD(String message, Object... args) {

    if (isAllowed(LogLevel.DEBUG)) {

      warn(message, args);

    }

  }

  //=========================================================================================================
  // implementation

  // debug, info and verbose messages produce no output
  private static void debugImpl(Throwable t, String message) {
  }

  //---------------------------------------------------------------------------------------------------------

  private static void errorImpl(Throwable t, String message) {
    // The three-argument Log.e also writes the throwable's stack trace after the message.
    if (t != null) {
      Log.e(TAG, message, t);

    } else {
      Log.e(TAG, message);
    }
  }

  //---------------------------------------------------------------------------------------------------------

  private static void infoImpl(Throwable t, String message) {
  }

  //---------------------------------------------------------------------------------------------------------

  private static void verboseImpl(Throwable t, String message) {
  }

  //---------------------------------------------------------------------------------------------------------

  private static void warnImpl(Throwable t, String message) {
    // The three-argument Log.w also writes the throwable's stack trace after the message.
    if (t != null) {
      Log.w(TAG, message, t);

    } else {
      Log.w(TAG, message);
    }
  }

}
