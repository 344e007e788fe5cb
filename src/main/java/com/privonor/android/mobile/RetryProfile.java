/*
 * Describes how a retry loop should space its attempts, as one of two concrete shapes. Uniform
 * uses a fixed interval, and ExponentialBackout uses a base interval plus an optional cap and an
 * optional random extra delay. Both constructors are private, so the static factories are how the
 * shown code builds either, and getDefault supplies a shared Uniform profile. Callers branch on
 * the shape through fold, which hands the profile to the matching function, and the getters unwrap
 * the PositiveInteger values into plain ints.
 */
package com.privonor.android.mobile;

import java.util.function.Function;

public abstract class RetryProfile {

    public static ExponentialBackout exponentialBackout(
            PositiveInteger maxNumAttempts, PositiveInteger baseIntervalMillis, PositiveInteger maxIntervalMillis, PositiveInteger maxRandomExtraDelayMillis) {
        return new ExponentialBackout(maxNumAttempts, baseIntervalMillis, maxIntervalMillis, maxRandomExtraDelayMillis);
    }

    public static ExponentialBackout exponentialBackout(
            PositiveInteger maxNumAttempts, PositiveInteger baseIntervalMillis, PositiveInteger maxIntervalMillis) {
        return exponentialBackout(maxNumAttempts, baseIntervalMillis, maxIntervalMillis, null);
    }

    public static ExponentialBackout exponentialBackout(
            PositiveInteger maxNumAttempts, PositiveInteger baseIntervalMillis) {
        // Leaves both the interval cap and the random extra delay unset.
        return exponentialBackout(maxNumAttempts, baseIntervalMillis, null, null);
    }

    public static RetryProfile getDefault() {
        return DefaultInstanceHolder.INSTANCE;
    }

    public static Uniform uniform(PositiveInteger maxNumAttempts, PositiveInteger intervalMillis) {
        return new Uniform(maxNumAttempts, intervalMillis);
    }

    <T> T fold(Function<Uniform, T> uniform, Function<ExponentialBackout, T> exponentialBackoff) throws IllegalStateException {
        // Dispatches by runtime type: a Uniform goes to the first function and an
        // ExponentialBackout to the second. Any other subclass of this abstract class reaches the
        // IllegalStateException. The method is package-private, so only code in this package can
        // branch on the shape this way.
        if (this instanceof Uniform) {
            return uniform.apply((Uniform) this);
        } else if (this instanceof ExponentialBackout) {
            return exponentialBackoff.apply((ExponentialBackout) this);
        } else {
            throw new IllegalStateException("Unexpected retry profile");
        }
    }

    private static final class DefaultInstanceHolder {
        /**
         * Built lazily on the first getDefault call. The first argument is 12 attempts and the
         * second is a 750 ms interval.
         */
        public static final RetryProfile INSTANCE = RetryProfile.uniform(
                PositiveInteger.create(12).getRightOrThrow(),
                PositiveInteger.create(750).getRightOrThrow()
        );
    }

    public static final class Uniform extends RetryProfile {

        private final PositiveInteger intervalMillis;

        private final PositiveInteger maxNumAttempts;

        private Uniform(PositiveInteger maxNumAttempts, PositiveInteger intervalMillis) {
            this.maxNumAttempts = maxNumAttempts;
            this.intervalMillis = intervalMillis;
        }

        public int getIntervalMillis() {
            return intervalMillis.getValue();
        }

        public int getMaxNumAttempts() {
            return maxNumAttempts.getValue();
        }

        @Override
        public String toString() {
            return StringUtils.format(
                    "%s(maxNumAttempts=%d intervalMillis=%d)",
                    Uniform.class.getSimpleName(),
                    maxNumAttempts.getValue(),
                    intervalMillis.getValue()
            );
        }
    }

    public static final class ExponentialBackout extends RetryProfile {

        private final PositiveInteger baseIntervalMillis;

        private final PositiveInteger maxIntervalMillis;

        private final PositiveInteger maxNumAttempts;

        private final PositiveInteger maxRandomExtraDelayMillis;

        private ExponentialBackout(
                PositiveInteger maxNumAttempts,
                PositiveInteger baseIntervalMillis,
                PositiveInteger maxIntervalMillis,
                PositiveInteger maxRandomExtraDelayMillis
        ) {
            this.maxNumAttempts = maxNumAttempts;
            this.baseIntervalMillis = baseIntervalMillis;
            this.maxIntervalMillis = maxIntervalMillis;
            this.maxRandomExtraDelayMillis = maxRandomExtraDelayMillis;
        }

        public int getBaseIntervalMillis() {
            return baseIntervalMillis.getValue();
        }

        /**
         * Returns a boxed Integer so that an unset cap comes back as null rather than a sentinel
         * number. Callers must null-check before unboxing, and the same applies to
         * getMaxRandomExtraDelayMillis.
         */
        public Integer getMaxIntervalMillis() {
            return maxIntervalMillis != null ? maxIntervalMillis.getValue() : null;
        }

        public int getMaxNumAttempts() {
            return maxNumAttempts.getValue();
        }

        public Integer getMaxRandomExtraDelayMillis() {
            return maxRandomExtraDelayMillis != null ? maxRandomExtraDelayMillis.getValue() : null;
        }

        @Override
        public String toString() {
            return StringUtils.format(
                    "%s(maxNumAttempts=%d baseIntervalMillis=%d maxIntervalMillis=%s maxRandomExtraDelayMillis=%s)",
                    ExponentialBackout.class.getSimpleName(),
                    maxNumAttempts.getValue(),
                    baseIntervalMillis.getValue(),
                    maxIntervalMillis != null ? maxIntervalMillis.getValue() : "<none>",
                    maxRandomExtraDelayMillis != null ? maxRandomExtraDelayMillis.getValue() : "<none>"
            );
        }
    }
}
