/*
 * Pairs a StoreApi.VirtualItem with a Locale that may be null; getLocale wraps that locale in an
 * Optional.
 */
package com.privonor.android.mobile;

import java.util.Locale;
import java.util.Optional;

final class FetchedVirtualItem {

    private final StoreApi.VirtualItem virtualItem;
    private final Locale locale;

    public FetchedVirtualItem(StoreApi.VirtualItem virtualItem, Locale locale) {
        this.virtualItem = virtualItem;
        this.locale = locale;
    }

    public Optional<Locale> getLocale() {
        return Optional.ofNullable(locale);
    }

    public StoreApi.VirtualItem getVirtualItem() {
        return virtualItem;
    }
}
