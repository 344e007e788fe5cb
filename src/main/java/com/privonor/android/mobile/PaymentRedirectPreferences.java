/*
 * Decides whether a redirect may relaunch the app: a manifest meta-data flag wins when present,
 * otherwise the stored preference is read, defaulting to false.
 */
package com.privonor.android.mobile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

final class PaymentRedirectPreferences {
  public static final String META_DATA_KEY = "com.privonor.android.PAYMENT_REDIRECT_RELAUNCH_ENABLED";
  private static final String KEY_APP_RELAUNCH_ENABLED = "app_relaunch_on_redirect_enabled";

  public static boolean isRedirectAppRelaunchEnabled(final Context context) {
    // A NameNotFoundException falls through to the stored preference.
    try {
      final ApplicationInfo appInfo = context
          .getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      // A present key decides outright, even when false, so persist has no effect then.
      if ((appInfo.metaData != null) && appInfo.metaData.containsKey(META_DATA_KEY)) {
        return appInfo.metaData.getBoolean(META_DATA_KEY, false);
      }
    } catch (final PackageManager.NameNotFoundException ignored) {
      // No-op.
    }
    return PreferencesManager
        .of(AppContext.of(context))
        .open(PreferenceStoreId.PAYMENT_REDIRECT)
        .getBoolean(KEY_APP_RELAUNCH_ENABLED)
        .orElse(false);
  }

  /**
   * The written value is read back only when the manifest lacks the meta-data key.
   */
  public static void persist(final Context context, final boolean isAppRelaunchEnabled) {
    PreferencesManager
        .of(AppContext.of(context))
        .open(PreferenceStoreId.PAYMENT_REDIRECT)
        .edit()
        .putBoolean(KEY_APP_RELAUNCH_ENABLED, isAppRelaunchEnabled)
        .apply();
  }
}
