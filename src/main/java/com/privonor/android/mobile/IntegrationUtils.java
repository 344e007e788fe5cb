package com.privonor.android.mobile;

import android.content.Context;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/**
 * A helper utility class for integration utils.
 */
public final class IntegrationUtils {

    /**
     * A successful client is shut down at once because only its availability is reported, so no
     * client is left open. A failure is logged at debug level with errorFrom naming the source and
     * maps to false.
     */
    private static CompletableFuture<Boolean>
            convGooglePlayToBooleanFutureWithDisposing(CompletableFuture<Either<BillingResult, GooglePlayBillingClient>> googlePlay, String errorFrom) {
        return FutureUtils.map(googlePlay, tryGooglePlay -> tryGooglePlay.fold(
                billingResult -> {
                    Logger.debug(String.format(Locale.getDefault(), "Google Play with %s is unsupported: %s",
                            errorFrom, billingResult.toString()));
                    return false;
                },
                billingClient -> {
                    billingClient.shutdown();
                    return true;
                }));
    }

    /**
     * Returns the installer package name for this application.
     *
     * @param context Current application context instance.
     * @return The installer package name as {@linkplain Either#getRight() right}, or the {@linkplain Error}
     * describing the reason the query has failed.
     * @see android.content.pm.PackageManager#getInstallerPackageName(String)
     */
    public static Either<Error, String>
            getInstallerPackageName(Context context) {
        return IntegrationUtilsGoogle.getInstallerPackageName(context);
    }

    /**
     * Checks whether Google Play Store is installed and enabled.
     *
     * @param context Current application context instance.
     * @return {@code true} if Google Play Store is installed and enabled.
     */
    public static boolean isGooglePlayStoreInstalled(Context context) {
        return IntegrationUtilsGoogle.isGooglePlayStoreInstalled(context);
    }

    /**
     * Checks whether the application has been installed from Google Play Store.
     *
     * @param context Current application context instance.
     * @return {@code true} if the application has been installed from Google Play Store.
     * @see #isInstallerPackageName(Context, String)
     * @see #isGooglePlayStoreInstalled(Context)
     */
    public static boolean isInstalledFromGooglePlayStore(Context context) {
        // True only when the installer name equals the Play Store package exactly. A failed
        // installer query counts as false and is not raised.
        return IntegrationUtilsGoogle.isInstalledFromGooglePlayStore(context);
    }

    /**
     * Checks whether the application has been installed by the specified installer package.
     *
     * @param context     Current application context instance.
     * @param packageName Package name of the installer, e.g. {@code "com.android.vending"}.
     * @return {@code true} if the installer package name of the app equals the given package name.
     * @see #isInstalledFromGooglePlayStore(Context)
     * @see #isGooglePlayStoreInstalled(Context)
     */
    public static boolean isInstallerPackageName(Context context, String packageName) {
        return IntegrationUtilsGoogle.isInstallerPackageName(context, packageName);
    }

    /**
     * Reports asynchronously whether the SDK is supported with the given error handling option.
     * Only the option {@code 0} is reported as supported.
     *
     * @param applicationContext Current application context instance (not used).
     * @param errorHandling      One of the error handling options.
     * @param callback           An object for receiving the result.
     */
    public static void isSupportedAsync(
            Context applicationContext,
            int errorHandling,
            IIsSupportedCallback callback) {
        // Only the value 0 gives true. Any other value, including a negative one, gives false. The
        // context is never read.
        CompletableFuture<Boolean> isSupported;
        if (errorHandling != 0) {
            isSupported = FutureUtils.completedAsFalse();
        } else {
            isSupported = FutureUtils.completedAsTrue();
        }
        // Without an executor argument the callback runs on the default async executor, not on the
        // caller's thread or the main thread. Callbacks must tolerate that thread.
        isSupported.thenAcceptAsync(supported -> callback.onResult(errorHandling, supported));
    }

    /**
     * Queries the Google Play store country code.
     *
     * @param context  Current Context instance.
     * @param callback Callback receiving the country code.
     */
    public static void queryGooglePlayCountryCodeAsync(Context context, IQueryGooglePlayCountryCodeCallback callback) {
        IntegrationUtilsGoogle.queryGooglePlayCountryCodeAsync(context, callback);
    }

    /**
     * A callback for receiving the {@link #isSupportedAsync(Context, int, IIsSupportedCallback) isSupported} result.
     */
    public interface IIsSupportedCallback {

        /**
         * Called when {@link #isSupportedAsync(Context, int, IIsSupportedCallback) isSupported} result is received.
         *
         * @param errorHandling {@linkplain #isSupportedAsync(Context, int, IIsSupportedCallback) Error handling option}, used
         *                      for this request.
         * @param supported     Whether SDK is supported in this environment.
         * @see #isSupportedAsync(Context, int, IIsSupportedCallback)
         */
        void onResult(int errorHandling, boolean supported);

    }

    /**
     * Failures come as the left Error and the country code as the right string.
     * IntegrationUtilsGoogle delivers this on the main thread.
     */
    public interface IQueryGooglePlayCountryCodeCallback {

        /**
         * Called when the Google Play store country code result is received.
         *
         * @param countryCode The Google Play store country code received, or the error.
         */
        void onQueryGooglePlayCountryCode(Either<Error, String> countryCode);

    }

}
