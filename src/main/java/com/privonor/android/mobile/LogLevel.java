package com.privonor.android.mobile;

/**
 * Log levels from the most to the least verbose; Logger lets a level through when it is declared
 * at or after the configured one.
 */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
