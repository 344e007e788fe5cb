/*
 * An error value carrying a message, an optional cause and a recoverability level, built through
 * static factories; the with methods return copies instead of changing this one. Errors built
 * without an explicit level get ABSOLUTE, and only RECOVERABLE counts as recoverable. toString
 * joins the message with the cause's message, and toBillingResult passes that text together with
 * the level.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Represents an error.
 */
@SuppressWarnings("WeakerAccess")
public final class Error {

    /**
     * Public and non-final, so holders can reassign the message and the cause; recoverability
     * cannot change.
     */
    public String message;

    @Nullable
    public Throwable throwable;

    private final Recoverability recoverability;

    public Error(String message, @Nullable Throwable throwable) {
        // Defaults recoverability to ABSOLUTE.
        this(message, throwable, Recoverability.ABSOLUTE);
    }

    @NonNull
    static Error fromMessage(String message) {
        return Error.forMessage(message);
    }

    @NonNull
    private static Error forMessage(String message) {
        return new Error(message, null);
    }

    @NonNull
    static Error forNotImplemented() {
        // Returns one shared instance, which the holder class creates the first time this method
        // is called.
        return NotImplementedInstanceHolder.NOT_IMPLEMENTED_INSTANCE;
    }

    @NonNull
    private static Error forThrowable(String message, Throwable throwable) {
        return new Error(message, throwable);
    }

    @NonNull
    public static Error of(Throwable throwable, String format, Object... args) {
        return Error.forThrowable(StringUtils.format(format, args), throwable);
    }

    Recoverability getRecoverability() {
        return recoverability;
    }

    boolean isRecoverable() {
        return recoverability == Recoverability.RECOVERABLE;
    }

    @NonNull
    public BillingResult toBillingResult() {
        // Uses the fixed response code 6.
        return toBillingResult(6);
    }

    @NonNull
    public BillingResult toBillingResult(@BillingClient.BillingResponseCode int code) {
        return BillingResult.create(code, toString(), recoverability);
    }

    @Override
    public String toString() {
        // For example, message "Load failed" with a cause whose message is "timeout" gives "Load
        // failed (timeout)"; without a cause only the message is shown.
        return StringUtils.format(
            "%s%s",
            message,
            throwable != null
                ? " (" + throwable.getMessage() + ")"
                : "");
    }

    @NonNull
    public Error withPrefix(String prefix) {
        // Keeps the cause and recoverability; only the message changes.
        return new Error(prefix + message, throwable, recoverability);
    }

    @NonNull
    Error withRecoverability(Recoverability recoverability) {
        return new Error(message, throwable, recoverability);
    }

    @NonNull
    public Error withTag(String tag) {
        return withPrefix(StringUtils.format("[%s] ", tag));
    }

    private Error(String message, @Nullable Throwable throwable, Recoverability recoverability) {
        this.message = message;
        this.throwable = throwable;
        this.recoverability = recoverability;
    }

    @NonNull
    public static Error of(Throwable throwable) {
        // Stores the throwable's toString as the message and keeps no cause, so toString adds no
        // part in parentheses.
        return forMessage(throwable.toString());
    }

    @NonNull
    public static Error of(String format, Object... args) {
        return forMessage(StringUtils.format(format, args));
    }

    @NonNull
    static Error of(
        Recoverability.Classified c, String format, Object... args) {
        // Both the cause and the recoverability come from the classified value.
        return new Error(StringUtils.format(format, args), c.getThrowable(), c.getRecoverability());
    }

    private static final class NotImplementedInstanceHolder {

        public static final Error NOT_IMPLEMENTED_INSTANCE = Error.fromMessage("Not implemented");

    }

}
