/*
 * Turns a Custom Tabs callback navigation code and its extras bundle into one of six event
 * subclasses, each carrying the URL read from the extras. The base class and every subclass have
 * private constructors, so events can only be made by the static factory in this class. The
 * launcher listens for these events and acts only on Shown, which completes the opened future of
 * the launch in flight.
 */
package com.privonor.android.mobile;

import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;

import java.util.Optional;
import java.util.function.Function;

/** Navigation event reported by a Custom Tab, with its optional URL */
abstract class CustomTabsNavigationEvent {

    public static final class Hidden extends CustomTabsNavigationEvent {
        private Hidden(String url) {
            super(url);
        }
    }

    public static final class LoadingAborted extends CustomTabsNavigationEvent {
        private LoadingAborted(String url) {
            super(url);
        }
    }

    public static final class LoadingFailed extends CustomTabsNavigationEvent {
        private LoadingFailed(String url) {
            super(url);
        }
    }

    public static final class LoadingFinished extends CustomTabsNavigationEvent {
        private LoadingFinished(String url) {
            super(url);
        }
    }

    public static final class LoadingStarted extends CustomTabsNavigationEvent {
        private LoadingStarted(String url) {
            super(url);
        }
    }

    public static final class Shown extends CustomTabsNavigationEvent {
        private Shown(String url) {
            super(url);
        }
    }

    /**
     * The extras key under which the navigation URL is looked up.
     */
    private static final String EXTRA_NAVIGATION_URL = "android.support.customtabs.extra.URL";

    /**
     * Builds the event for a Custom Tabs callback navigation code and its extras;
     * none for an unrecognized code
     */
    static Maybe<CustomTabsNavigationEvent> fromCustomTabsCallbackEvent(int navigationEvent, Bundle extras) {
        // Stays null when no case matches; the check below uses that to reject the code.
        Function<String,CustomTabsNavigationEvent> typeBuilder = null;
        switch (navigationEvent) {
            case CustomTabsCallback.NAVIGATION_STARTED:
                typeBuilder = LoadingStarted::new;
                break;
            case CustomTabsCallback.NAVIGATION_FINISHED:
                typeBuilder = LoadingFinished::new;
                break;
            case CustomTabsCallback.NAVIGATION_FAILED:
                typeBuilder = LoadingFailed::new;
                break;
            case CustomTabsCallback.NAVIGATION_ABORTED:
                typeBuilder = LoadingAborted::new;
                break;
            case CustomTabsCallback.TAB_SHOWN:
                typeBuilder = Shown::new;
                break;
            case CustomTabsCallback.TAB_HIDDEN:
                typeBuilder = Hidden::new;
                break;
        }
        // A code outside the six cases logs a warning and yields Maybe.none, so no event reaches
        // the listeners.
        if (typeBuilder == null) {
            Logger.warnD("[CustomTabsNavigationEvent] Unrecognized custom tabs callback event: %d", navigationEvent);
            return Maybe.none();
        }
        // If extras are null or lack the key, the URL is null. The event is still built, and its
        // getUrl returns empty.
        String url = extras != null ? extras.getString(EXTRA_NAVIGATION_URL) : null;
        return Maybe.of(typeBuilder.apply(url));
    }

    private final String url;

    /**
     * Navigation URL; empty when it is {@code null} or empty
     */
    public Optional<String> getUrl() {
        // Both null and "" map to an empty Optional, so callers have only one "no URL" case to
        // handle.
        return url == null || url.isEmpty() ? Optional.empty() : Optional.of(url);
    }

    /**
     * Only the nested subclasses can call this private constructor, so no other type can extend
     * this class.
     */
    private CustomTabsNavigationEvent(String url) {
        this.url = url;
    }
}
