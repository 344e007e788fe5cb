/*
 * Chooses a payment activity configuration and resolves its splash image. adjustForOptimalActivity
 * replaces a missing choice with the default Trusted Web Activity, asks BrowserUtils which type
 * the device can run, and rebuilds the configuration for that type; convActivityToActivityType
 * supplies the type it asks about. Both defaults are built lazily in holder classes.
 */
package com.privonor.android.mobile;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privonor.android.payments.ui.ActivityType;
import com.privonor.android.payments.ui.utils.TrustedWebActivityImageRef;

import java.util.Optional;

/**
 * Utils used for conversion between models and UI models
 */
public final class ActivityUtils {

    @NonNull
    public static ConfigWithoutIntegration.Payments.Activity adjustForOptimalActivity(@NonNull Context context,
                                                                                      @Nullable ConfigWithoutIntegration.Payments.Activity preferredActivity) {
        // A null preference is treated as the default Trusted Web Activity configuration.
        if (preferredActivity == null) {
            preferredActivity = getDefaultActivity();
        }
        // System activities are returned unchanged without consulting BrowserUtils.
        if (!preferredActivity.isSystem()) {
            final ActivityType preferredActivityType = convActivityToActivityType(preferredActivity);
            ActivityType deducedActivityType;
            try {
                // The deduced result, not the preference, decides which configuration the switch
                // builds.
                deducedActivityType = com.privonor.android.payments.ui.utils.BrowserUtils.deduceActivityType(context, preferredActivityType);
            } catch (Exception ex) {
                // Any exception falls back to WEB_VIEW and is logged rather than rethrown.
                deducedActivityType = ActivityType.WEB_VIEW;
                Logger.errorD("Failed to deduce an activity type on the preferred configuration, falling back to `%s` (type=%s activity=%s)",
                        deducedActivityType, preferredActivityType, preferredActivity);
            }
            // There is no default branch, so any other deduced value leaves preferredActivity as
            // it was.
            switch (deducedActivityType) {
                case WEB_VIEW:
                    preferredActivity = ConfigWithoutIntegration.Payments.Activity.forWebView();
                    break;
                case CUSTOM_TABS:
                    preferredActivity = ConfigWithoutIntegration.Payments.Activity.forCustomTabs();
                    break;
                case TRUSTED_WEB_ACTIVITY: {
                    // A Trusted Web Activity preference is kept as is, so its own settings such as
                    // its image survive; any other preference deduced to TWA gets the default TWA
                    // configuration.
                    if (!preferredActivity.isTrustedWebActivity()) {
                        preferredActivity = getDefaultActivity();
                    }
                    break;
                }
            }
        }
        return preferredActivity;
    }

    @Nullable
    public static ActivityType convActivityToActivityType(@NonNull ConfigWithoutIntegration.Payments.Activity activityUiModel) {
        // fold takes one lambda per variant in order; the first variant maps to null, so callers
        // must handle a null type.
        return activityUiModel.fold(
                () -> null,
                () -> ActivityType.WEB_VIEW,
                () -> ActivityType.CUSTOM_TABS,
                twa -> ActivityType.TRUSTED_WEB_ACTIVITY
        );
    }

    @NonNull
    public static TrustedWebActivityImageRef convertTWAActivityToImage(@NonNull ConfigWithoutIntegration.Payments.Activity.TrustedWebActivity activity) {
        // A null image falls back to R.drawable.square, whereas a reference of the fold's third
        // kind falls back to the default splash drawable.
        return Optional.ofNullable(activity.getImage())
                .map(imageRef -> imageRef.fold(
                        drawableRef -> TrustedWebActivityImageRef.forDrawableId(drawableRef.getId()),
                        filepathRef -> TrustedWebActivityImageRef.forFilepath(filepathRef.getPath()),
                        () -> getDefaultTrustedWebActivityImage()
                ))
                .orElseGet(() -> TrustedWebActivityImageRef.forDrawableId(R.drawable.square));
    }

    /**
     * INSTANCE is created once, through class initialization, when getDefaultActivity first reads
     * it.
     */
    private static final class DefaultActivityHolder {
        public static final ConfigWithoutIntegration.Payments.Activity INSTANCE = ConfigWithoutIntegration.Payments.Activity.forTrustedWebActivity();
    }

    private static final class DefaultTrustedWebActivityRefHolder {
        public static final TrustedWebActivityImageRef INSTANCE = TrustedWebActivityImageRef.forDrawableId(R.drawable.privonor_mobile_twa_splash);
    }

    @NonNull
    public static ConfigWithoutIntegration.Payments.Activity getDefaultActivity() {
        return ActivityUtils.DefaultActivityHolder.INSTANCE;
    }

    @NonNull
    public static TrustedWebActivityImageRef getDefaultTrustedWebActivityImage() {
        return ActivityUtils.DefaultTrustedWebActivityRefHolder.INSTANCE;
    }
}
