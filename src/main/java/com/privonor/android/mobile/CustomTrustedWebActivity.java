/*
 * Launches a URL through the androidx.browser library, as a trusted web activity when a Custom
 * Tabs session is supplied. A Request carries the launching activity, the URL, the screen
 * orientation and SplashScreen settings. launch turns the splash settings into the Bundle that the
 * trusted-web-activity builder expects, then starts it from that activity. One shared instance
 * serves all callers and holds no state.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;
import androidx.browser.trusted.splashscreens.SplashScreenParamKey;
import androidx.core.content.ContextCompat;

/**
 * Opens a URL as a trusted web activity on the given Custom Tabs session; without a session it
 * falls back to a plain Custom Tab.
 */
final class CustomTrustedWebActivity {
    /**
     * Stateless, so one eagerly created instance is shared.
     */
    private static final CustomTrustedWebActivity INSTANCE = new CustomTrustedWebActivity();

    static CustomTrustedWebActivity getInstance() {
        return INSTANCE;
    }

    static final class SplashScreen {
        final CustomTrustedWebActivityImageRef image;
        final ImageView.ScaleType scaleType;
        final int backgroundColorResId;
        final int fadeOutDurationMillis;

        SplashScreen(CustomTrustedWebActivityImageRef image, ImageView.ScaleType scaleType, int backgroundColorResId, int fadeOutDurationMillis) {
            this.image = image;
            this.scaleType = scaleType;
            this.backgroundColorResId = backgroundColorResId;
            this.fadeOutDurationMillis = fadeOutDurationMillis;
        }
    }

    static final class Request {
        final Activity activity;
        final String url;
        /** One of androidx.browser.trusted.ScreenOrientation. */
        final int screenOrientation;
        final SplashScreen splashScreen;

        Request(Activity activity, String url, int screenOrientation, SplashScreen splashScreen) {
            this.activity = activity;
            this.url = url;
            this.screenOrientation = screenOrientation;
            this.splashScreen = splashScreen;
        }
    }

    void launch(Request request, CustomTabsSession session) {
        final Uri uri = Uri.parse(request.url);
        // On this path the orientation and splash settings are not used, so splashScreen may be
        // null here.
        if (session == null) {
            new CustomTabsIntent.Builder().build().launchUrl(request.activity, uri);
            return;
        }
        // On the session path request.splashScreen is read, so it must be non-null there.
        final Bundle splash = new Bundle();
        // The colour is resolved from its resource id against the launching activity; an id that
        // names no colour resource throws.
        splash.putInt(SplashScreenParamKey.KEY_BACKGROUND_COLOR,
            ContextCompat.getColor(request.activity, request.splashScreen.backgroundColorResId));
        // The scale type travels as its enum ordinal; for example FIT_CENTER is sent as 3.
        splash.putInt(SplashScreenParamKey.KEY_SCALE_TYPE, request.splashScreen.scaleType.ordinal());
        splash.putInt(SplashScreenParamKey.KEY_FADE_OUT_DURATION_MS, request.splashScreen.fadeOutDurationMillis);
        // Orientation and splash params are set on the builder before build(session) ties the
        // intent to that session.
        new TrustedWebActivityIntentBuilder(uri)
            .setScreenOrientation(request.screenOrientation)
            .setSplashScreenParams(splash)
            .build(session)
            .launchTrustedWebActivity(request.activity);
    }
}
