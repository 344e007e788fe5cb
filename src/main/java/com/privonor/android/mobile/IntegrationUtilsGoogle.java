/*
 * Reads installer and store facts from the package manager and, through reflection over the
 * billing library, asks Google Play for the store country code. The installer checks build on
 * getInstallerPackageName, which turns a missing installer into an empty string and any exception
 * into a left Error, so isInstallerPackageName sees a plain false on failure.
 * queryGooglePlayCountryCodeAsync sends its outcomes into one future holding an optional connected
 * client plus the result. A single completion handler disconnects that client if present and then
 * delivers the result on the main thread.
 */
package com.privonor.android.mobile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

class IntegrationUtilsGoogle {

    /**
     * Fixed values for working with the Google Play store: its package name and a shared purchases
     * listener.
     */
    public static final class GooglePlayBillingDetails {

        public static final class PurchasesUpdatedListener {

            /**
             * One shared lambda serves every caller; it discards both the billing result and the
             * purchase list, so any purchase update delivered to it has no effect.
             */
            private static final com.android.billingclient.api.PurchasesUpdatedListener INSTANCE = (billingResult, purchases) -> {
                // Purchase updates are ignored.
            };

            public static com.android.billingclient.api.PurchasesUpdatedListener getInstance() {
                return INSTANCE;
            }

        }

        /**
         * Checked both as an installed application in isGooglePlayStoreInstalled and as the
         * expected installer in isInstalledFromGooglePlayStore.
         */
        public static final String STORE_PACKAGE_NAME = "com.android.vending";

    }

    /**
     * Wraps the installer lookup for this app's own package in an Either, so failures from the
     * package manager never reach callers as exceptions.
     */
    public static Either<Error, String>
            getInstallerPackageName(Context context) {
        try {
            String packageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // Null means no installer was recorded; mapping it to an empty string keeps a right
            // value non-null, so comparisons in isInstallerPackageName need no null check.
            if (packageName == null) {
                packageName = "";
            }
            return Either.right(packageName);
        } catch (Exception exc) {
            // Any exception from the lookup becomes a left Error carrying the cause.
            return Either.left(Error.of(exc, "Failed to query the installer package name"));
        }
    }

    /**
     * Returns true only when the store package exists and its ApplicationInfo.enabled flag is set;
     * a store that is present but disabled returns false.
     */
    public static boolean isGooglePlayStoreInstalled(Context context) {
        try {
            final ApplicationInfo storeInfo = context.getPackageManager()
                    .getApplicationInfo(GooglePlayBillingDetails.STORE_PACKAGE_NAME, PackageManager.GET_META_DATA);
            return storeInfo.enabled;
        } catch (Exception ignored) {
            // NameNotFoundException, thrown by getApplicationInfo when the store package is
            // absent, lands here along with any other failure and reads as not installed.
            return false;
        }
    }

    /**
     * Only compares the recorded installer with the store package; it says nothing about whether
     * the store is still installed or enabled now.
     */
    public static boolean isInstalledFromGooglePlayStore(Context context) {
        return isInstallerPackageName(
                context,
                GooglePlayBillingDetails.STORE_PACKAGE_NAME);
    }

    /**
     * A failed installer lookup is logged only when debug logging is allowed, and then yields
     * false rather than an error.
     */
    public static boolean isInstallerPackageName(Context context, String packageName) {
        final Either<Error, String> tryInstallerPackageName = getInstallerPackageName(context);
        if (tryInstallerPackageName.isLeft()) {
            if (Logger.isAllowed(LogLevel.DEBUG)) {
                Logger.errorD(tryInstallerPackageName.getLeft());
            }
            return false;
        }

        // The right value is never null, so an app with no recorded installer compares as "" and
        // matches only an empty packageName; for example "" against the store package name gives
        // false.
        return TextUtils.equals(tryInstallerPackageName.getRight(), packageName);
    }

    public static void queryGooglePlayCountryCodeAsync(Context context, IntegrationUtils.IQueryGooglePlayCountryCodeCallback callback) {
        // The branches below complete this future with the client to disconnect, empty when no
        // connection was made, and the country code or error. CompletableFuture ignores later
        // complete calls, so the first completion wins.
        CompletableFuture<Pair<Optional<GooglePlayBillingClientReflector.Client>, Either<Error, String>>> future
                = new CompletableFuture<>();

        // Checking the store first skips the reflective billing setup when the store is absent or
        // disabled; no client exists then, so the first element is empty.
        if (!isGooglePlayStoreInstalled(context)) {
            future.complete(Pair.create(Optional.empty(), Either.left(Error.of("Google Play Store is not installed on the device"))));
        } else {
            // A reflector failure or a failed connection completes with an empty client, since
            // there is nothing to disconnect. Once connected, $this is the live client, and each
            // later completion carries it so it gets disconnected afterwards.
            GooglePlayBillingClientReflector.create(GooglePlayBillingClientReflector.FeatureLevel.FEATURE_LEVEL_61)
                    .voidFold(
                            error -> future.complete(Pair.create(Optional.empty(), Either.left(error))),
                            reflector -> FutureUtils.ifCompleted(
                                    reflector.connect(context),
                                    client -> client.voidFold(
                                            error -> future.complete(Pair.create(Optional.empty(), Either.left(error))),
                                            $this -> {
                                                try {
                                                    // The three config classes are looked up by name in
                                                    // the reflector's additional classes; a missing one
                                                    // makes requireNonNull below throw, and the catch
                                                    // turns that into an error result.
                                                    final Class<?> getBillingConfigParams =
                                                            reflector.getAdditionalClasses().get("GetBillingConfigParams");
                                                    final Class<?> billingConfigResponseListener =
                                                            reflector.getAdditionalClasses().get("BillingConfigResponseListener");
                                                    final Class<?> billingConfig =
                                                            reflector.getAdditionalClasses().get("BillingConfig");
                                                    Objects.requireNonNull(getBillingConfigParams);
                                                    Objects.requireNonNull(billingConfigResponseListener);
                                                    Objects.requireNonNull(billingConfig);
                                                    // Builds default request parameters through the
                                                    // static newBuilder and then build, with no options
                                                    // set; a null from either reflective call is
                                                    // rejected.
                                                    final Object getBillingConfigParamsBuilder = getBillingConfigParams
                                                            .getMethod("newBuilder").invoke(null);
                                                    Objects.requireNonNull(getBillingConfigParamsBuilder);
                                                    final Object billingConfigParams = getBillingConfigParamsBuilder
                                                            .getClass()
                                                            .getMethod("build")
                                                            .invoke(getBillingConfigParamsBuilder);
                                                    Objects.requireNonNull(billingConfigParams);
                                                    // A dynamic proxy implements the listener interface
                                                    // from the billing library's class loader and routes
                                                    // onBillingConfigResponse to this lambda. The code
                                                    // reads args[0] as the billing result and args[1] as
                                                    // the config.
                                                    final Object billingConfigListener = ReflectionProxyUtils.newVoidListenerProxy(
                                                            GooglePlayBillingClientReflector.getClassLoader(),
                                                            billingConfigResponseListener,
                                                            "onBillingConfigResponse",
                                                            (__m, __p, args) -> {
                                                                // Fewer than two arguments means the callback does
                                                                // not have the expected shape, so the result is an
                                                                // error instead of an index failure.
                                                                if ((args == null) || (args.length < 2))
                                                                    future.complete(Pair.create(
                                                                            Optional.of($this),
                                                                            Either.left(Error.of(
                                                                                    "Received an unexpected response for the country code query from Google Play services"))));
                                                                else
                                                                    GooglePlayBillingClientReflector.BillingResult.parse(args[0]).voidFold(
                                                                            error -> future.complete(Pair.create(
                                                                                    Optional.of($this),
                                                                                    Either.left(error))),
                                                                            billingResult -> {
                                                                                // Only a successful billing result reads the config;
                                                                                // any other response gives a generic failure without
                                                                                // the response details.
                                                                                if (billingResult.isSuccess()) {
                                                                                    try {
                                                                                        final Object billingConfigObject = args[1];
                                                                                        // A null config on a successful response is reported
                                                                                        // as unavailable rather than as an empty country
                                                                                        // code.
                                                                                        if (billingConfigObject != null) {
                                                                                            final Object countryCode =
                                                                                                    billingConfig
                                                                                                            .getMethod("getCountryCode").invoke(billingConfigObject);
                                                                                            // instanceof also rejects null, so a null country
                                                                                            // code takes the same error branch as a value of
                                                                                            // another type.
                                                                                            if (!(countryCode instanceof String))
                                                                                                future.complete(Pair.create(
                                                                                                        Optional.of($this),
                                                                                                        Either.left(Error.of("Unexpected 'BillingConfig.getCountryCode' method return type"))));
                                                                                            else
                                                                                                future.complete(Pair.create(
                                                                                                        Optional.of($this),
                                                                                                        Either.right((String) countryCode)));
                                                                                        } else
                                                                                            future.complete(Pair.create(
                                                                                                    Optional.of($this),
                                                                                                    Either.left(Error.of(
                                                                                                            "'BillingConfig' is unavailable (not supported or Google Play Store is too old)"))));
                                                                                    } catch (Exception exc) {
                                                                                        // Reflection failures while reading the config still
                                                                                        // complete the future with the client attached, so
                                                                                        // the connection is closed afterwards.
                                                                                        future.complete(Pair.create(
                                                                                                Optional.of($this),
                                                                                                Either.left(Error.of(exc, "Failed retrieving information from 'BillingConfig'"))));
                                                                                    }
                                                                                } else
                                                                                    future.complete(Pair.create(
                                                                                            Optional.of($this),
                                                                                            Either.left(Error.of("Failed to retrieve the Google Play store country code"))));
                                                                            });
                                                            });
                                                    // Resolved with the exact parameter types of the
                                                    // reflected classes so getMethod finds the library's
                                                    // signature; it is invoked on the underlying billing
                                                    // client held by $this.
                                                    final Method getBillingConfigAsync = reflector.getBillingClientClasses().getBillingClientClass().getMethod(
                                                            "getBillingConfigAsync",
                                                            getBillingConfigParams,
                                                            billingConfigResponseListener);
                                                    getBillingConfigAsync.invoke(
                                                            $this.getBillingClient(),
                                                            billingConfigParams,
                                                            billingConfigListener);
                                                } catch (Exception exc) {
                                                    // Any setup failure, including a
                                                    // NullPointerException from requireNonNull,
                                                    // completes with the client present so the
                                                    // connection is still closed.
                                                    future.complete(Pair.create(Optional.of($this), Either.left(Error.of(exc, "Failed to query Google Play's country code"))));
                                                }
                                            })));
        }
        // Cleanup and delivery wait for the future, whichever branch completed it.
        FutureUtils.ifCompleted(future, result -> {
            // Disconnects before the callback is scheduled, and only when a connection was made.
            result.first.ifPresent(GooglePlayBillingClientReflector.Client::disconnect);
            // The callback receives only the Either result and runs on the main thread, whichever
            // thread completed the future.
            MainThreadScheduler.schedule(() -> callback.onQueryGooglePlayCountryCode(result.second));
        });
    }

}
