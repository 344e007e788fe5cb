/*
 * Sorts failures into retryable (RECOVERABLE) or final (ABSOLUTE), from either an HTTP status code
 * or a throwable. Classified pairs a throwable with its verdict.
 */
package com.privonor.android.mobile;

import java.io.IOException;

enum Recoverability {
    RECOVERABLE,
    ABSOLUTE;

    static Recoverability fromHttpStatus(int httpStatus) {
        // 408, 429 and every status from 500 to 599 are recoverable. For example, 503 is
        // RECOVERABLE, while 404 and 600 are ABSOLUTE.
        switch (httpStatus) {
            case 408:
            case 429:
                return RECOVERABLE;
            default:
                return (httpStatus >= 500 && httpStatus <= 599) ? RECOVERABLE : ABSOLUTE;
        }
    }

    static Recoverability fromThrowable(Throwable t) {
        // IOException and its subclasses are recoverable. Any other throwable is ABSOLUTE, and so
        // is null, because instanceof is false for it.
        return t instanceof IOException ? RECOVERABLE : ABSOLUTE;
    }

    static final class Classified {
        private final Throwable throwable;
        private final Recoverability recoverability;

        private Classified(Throwable throwable, Recoverability recoverability) {
            this.throwable = throwable;
            this.recoverability = recoverability;
        }

        Throwable getThrowable() {
            return throwable;
        }

        Recoverability getRecoverability() {
            return recoverability;
        }
    }

    static Classified classifyThrowable(Throwable t) {
        return new Classified(t, fromThrowable(t));
    }
}
