/*
 * Models the purchase country as one of three cases: Default and None, which are single shared
 * instances, and Custom, which carries a LocaleInfo. The private constructor means only these
 * nested classes can extend it, and fold picks one of three callbacks by which case an instance
 * is.
 */
package com.privonor.android.mobile;

import java.util.function.Function;
import java.util.function.Supplier;

public abstract class PurchaseCountry {
    private PurchaseCountry() {
    }

    <T> T fold(
            Supplier<T> whenInherit,
            Supplier<T> whenDetect,
            Function<PurchaseCountry.Custom, T> whenDeclare
    ) {
        // None maps to whenInherit and Default to whenDetect. Anything else is cast to Custom,
        // which is safe because the private constructor allows no other subclass.
        if (this instanceof None) {
            return whenInherit.get();
        } else if (this instanceof Default) {
            return whenDetect.get();
        } else {
            return whenDeclare.apply((Custom) this);
        }
    }

    public static PurchaseCountry forDefault() {
        return Default.getInstance();
    }

    public static PurchaseCountry forNone() {
        return None.getInstance();
    }

    /**
     * Each call returns a new Custom. Two Customs holding the same LocaleInfo are different
     * objects.
     */
    public static PurchaseCountry forCustom(LocaleInfo localeInfo) {
        return new Custom(localeInfo);
    }

    public static final class Default extends PurchaseCountry {
        private final static Default INSTANCE = new Default();

        private Default() { }

        static Default getInstance() {
            return INSTANCE;
        }
    }

    public static final class None extends PurchaseCountry {
        private final static None INSTANCE = new None();

        private None() { }

        static None getInstance() {
            return INSTANCE;
        }
    }

    public static final class Custom extends PurchaseCountry {
        private final LocaleInfo localeInfo;

        private Custom(LocaleInfo localeInfo) {
            this.localeInfo = localeInfo;
        }

        public LocaleInfo getLocaleInfo() {
            return localeInfo;
        }
    }
}
