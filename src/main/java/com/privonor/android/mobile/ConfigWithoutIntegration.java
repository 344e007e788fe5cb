/*
 * Holds an immutable SDK configuration made of three sections: common settings, payments settings
 * and analytics data. Callers start from a shared default instance and chain with-methods, each of
 * which returns a modified copy. Most copies work the same way: a private mutable ProxyState
 * snapshots the current fields, a lambda overwrites one of them, and a new instance is built from
 * the snapshot, so originals and defaults never change. Payments nests further value types built
 * the same way: theme and style, close button, activity kind with embedded-browser options, domain
 * overrides and event listeners. Each section renders itself as labeled entries with placeholder
 * text for unset values, and the top-level toString joins the three sections.
 */
package com.privonor.android.mobile;

import android.net.Uri;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URL;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ConfigWithoutIntegration {

    // The three sections are assigned once by the package-private constructor and have no setters,
    // so a different combination needs a new ConfigWithoutIntegration built inside this package.
    protected final Common common;
    protected final Payments payments;
    protected final Analytics analytics;

    /* package */ ConfigWithoutIntegration(Common common, Payments payments, Analytics analytics) {
        this.common = common;
        this.payments = payments;
        this.analytics = analytics;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public Common getCommon() {
        return common;
    }

    public Payments getPayments() {
        return payments;
    }

    @Override
    public String toString() {
        // Common and analytics are concatenated, so a null one prints as "null". Payments is
        // dereferenced to pass the delimiter "\n  -> " and the sub-delimiter "  ", so this
        // requires a non-null payments section. The sub-delimiter indents the nested Theme block
        // one level deeper than the other payments entries.
        return "Common:\n"
                + "  -> " + common + '\n'

                + "Payments:\n"
                + "  -> " + payments.toString("\n  -> ", "  ") + '\n'

                + "Analytics:\n"
                + "  -> " + analytics;
    }

    // Immutable pair of engine name and version, both null in the default. With only two fields,
    // each with-method constructs the new instance directly instead of going through a ProxyState.
    public static final class Analytics {

        private final String gameEngine;
        private final String gameEngineVersion;

        /* package */ Analytics(String gameEngine, String gameEngineVersion) {
            this.gameEngine = gameEngine;
            this.gameEngineVersion = gameEngineVersion;
        }

        public static Analytics getDefault() {
            return DefaultHolder.INSTANCE;
        }

        public String getGameEngine() {
            return gameEngine;
        }

        public String getGameEngineVersion() {
            return gameEngineVersion;
        }

        @Override
        public String toString() {
            // Puts each entry on its own "  -> " line, which matches the prefix the top-level
            // toString writes before the first entry.
            return toString("\n  -> ");
        }

        /**
         * Carries the current version into a new instance; the receiver is left unchanged, so the
         * shared default stays at null and null.
         */
        public Analytics withGameEngine(String value) {
            return new Analytics(value, gameEngineVersion);
        }

        public Analytics withGameEngineVersion(String value) {
            return new Analytics(gameEngine, value);
        }

        /**
         * Null fields are concatenated as the text "null", so the default yields the entries
         * "GameEngine: null" and "GameEngineVersion: null". Those two entries and the delimiter go
         * to ListUtils.reduceToString.
         */
        public String toString(String delimiter) {
            return ListUtils.reduceToString(
                    PairListBuilder.of(
                            "GameEngine: " + gameEngine,
                            "GameEngineVersion: " + gameEngineVersion
                    ),
                    delimiter
            );
        }

        /**
         * The Java runtime initializes INSTANCE only when getDefault first touches DefaultHolder.
         * Every caller then shares that one object, and the with-methods never mutate it.
         */
        private static final class DefaultHolder {
            public static final Analytics INSTANCE = new Analytics(null, null);
        }

    }

    // Immutable general settings. The nullable fields (the Long, the two Integers, LocaleInfo and
    // RetryPolicies) use null for unset; getters expose that as an empty Optional or a raw null,
    // and toString shows a placeholder label.
    public static final class Common {

        /**
         * 60 * 60 is computed as int (3600) and then multiplied by 1000L as long, giving 3,600,000
         * milliseconds, which is one hour.
         */
        public static final long DEFAULT_PRODUCT_CACHE_TTL_MILLIS = 60 * 60 * 1000L;
        /**
         * Parallel-request limit used by the no-argument constructor; it autoboxes to Integer
         * there, so the default's Optional getter is present with 4.
         */
        public static final int DEFAULT_MAX_PARALLEL_PRODUCT_REQUESTS = 4;

        private final boolean sandboxEnabled;
        private final LogLevel logLevel;
        private final boolean skipNonExistentProductsOnQuery;
        private final boolean fetchPersonalizedProductsOnly;
        private final boolean deferredAuthenticationEnabled;
        private final boolean debugEnabled;
        private final LocaleInfo localeOverride;
        private final boolean fallbackToDeviceLocale;
        private final boolean useGeoLocaleOnProductQuery;
        private final RetryPolicies retryPolicies;
        private final boolean collapseRestoredMultiUnitPurchases;
        /**
         * Null is allowed; the getter then returns an empty Optional and toString prints
         * "<never-expire>".
         */
        private final Long productCacheTtlMillis;
        /**
         * Null in the default, so the getter returns an empty Optional and toString prints
         * "<backend-cap>".
         */
        private final Integer maxItemsPerProductRequest;
        /**
         * Null prints as "<unbounded>" in toString; the default sets it to 4.
         */
        private final Integer maxParallelProductRequests;
        private final boolean allowBundlesAsInApp;
        private final boolean allowVirtualCurrencyAsInApp;

        /**
         * Arguments are positional and many are adjacent booleans, so swapping two of them still
         * compiles. ProxyState.toCommon and the no-argument constructor both rely on exactly this
         * order.
         */
        public Common(
                boolean sandboxEnabled,
                LogLevel logLevel,
                boolean skipNonExistentProductsOnQuery,
                boolean fetchPersonalizedProductsOnly,
                boolean deferredAuthenticationEnabled,
                boolean debugEnabled,
                LocaleInfo localeOverride,
                boolean fallbackToDeviceLocale,
                boolean useGeoLocaleOnProductQuery,
                RetryPolicies retryPolicies,
                boolean collapseRestoredMultiUnitPurchases,
                Long productCacheTtlMillis,
                Integer maxItemsPerProductRequest,
                Integer maxParallelProductRequests,
                boolean allowBundlesAsInApp,
                boolean allowVirtualCurrencyAsInApp) {
            this.sandboxEnabled = sandboxEnabled;
            this.logLevel = logLevel;
            this.skipNonExistentProductsOnQuery = skipNonExistentProductsOnQuery;
            this.fetchPersonalizedProductsOnly = fetchPersonalizedProductsOnly;
            this.deferredAuthenticationEnabled = deferredAuthenticationEnabled;
            this.debugEnabled = debugEnabled;
            this.localeOverride = localeOverride;
            this.fallbackToDeviceLocale = fallbackToDeviceLocale;
            this.useGeoLocaleOnProductQuery = useGeoLocaleOnProductQuery;
            this.retryPolicies = retryPolicies;
            this.collapseRestoredMultiUnitPurchases = collapseRestoredMultiUnitPurchases;
            this.productCacheTtlMillis = productCacheTtlMillis;
            this.maxItemsPerProductRequest = maxItemsPerProductRequest;
            this.maxParallelProductRequests = maxParallelProductRequests;
            this.allowBundlesAsInApp = allowBundlesAsInApp;
            this.allowVirtualCurrencyAsInApp = allowVirtualCurrencyAsInApp;
        }

        /* package */ Common() {
            // The default turns on skipping of non-existent products, personalized-only fetching
            // and deferred authentication. It logs at ERROR and leaves locale override, retry
            // policies and max items per request null. The long TTL constant autoboxes to Long and
            // the int limit to Integer, so both of those Optional getters return values on the
            // default.
            this(
                    /* sandboxEnabled                  = */ false,
                    /* logLevel                        = */ LogLevel.ERROR,
                    /* skipNonExistentProductsOnQuery  = */ true,
                    /* fetchPersonalizedProductsOnly   = */ true,
                    /* deferredAuthenticationEnabled   = */ true,
                    /* debugEnabled                    = */ false,
                    /* localeOverride                  = */ null,
                    /* fallbackToDeviceLocale          = */ false,
                    /* useGeoLocaleOnProductQuery      = */ false,
                    /* retryPolicies                   = */ null,
                    /* collapseRestoredMultiUnitPurchases = */ false,
                    /* productCacheTtlMillis           = */ (long) DEFAULT_PRODUCT_CACHE_TTL_MILLIS,
                    /* maxItemsPerProductRequest       = */ null,
                    /* maxParallelProductRequests      = */ DEFAULT_MAX_PARALLEL_PRODUCT_REQUESTS,
                    /* allowBundlesAsInApp             = */ false,
                    /* allowVirtualCurrencyAsInApp     = */ false
            );
        }

        /**
         * Returns the lazily created shared default. Start from it and chain with-methods to get a
         * customized Common; the default itself is never altered.
         */
        public static Common getDefault() {
            return DefaultInstanceHolder.INSTANCE;
        }

        public Optional<LocaleInfo> getLocaleOverride() {
            // Optional.ofNullable turns a stored null into an empty Optional. This getter and the
            // three numeric Optional getters below therefore never return null.
            return Optional.ofNullable(localeOverride);
        }

        public LogLevel getLogLevel() {
            return logLevel;
        }

        public Optional<Integer> getMaxItemsPerProductRequest() {
            return Optional.ofNullable(maxItemsPerProductRequest);
        }

        public Optional<Integer> getMaxParallelProductRequests() {
            return Optional.ofNullable(maxParallelProductRequests);
        }

        public Optional<Long> getProductCacheTtlMillis() {
            return Optional.ofNullable(productCacheTtlMillis);
        }

        /**
         * Unlike the Optional getters, this one returns the raw field, so callers must handle
         * null; toString labels null as "<default>".
         */
        public RetryPolicies getRetryPolicies() {
            return retryPolicies;
        }

        public boolean isAllowBundlesAsInApp() {
            return allowBundlesAsInApp;
        }

        public boolean isAllowVirtualCurrencyAsInApp() {
            return allowVirtualCurrencyAsInApp;
        }

        public boolean isCollapseRestoredMultiUnitPurchases() {
            return collapseRestoredMultiUnitPurchases;
        }

        public boolean isDebugEnabled() {
            return debugEnabled;
        }

        public boolean isDeferredAuthenticationEnabled() {
            return deferredAuthenticationEnabled;
        }

        public boolean isFallbackToDeviceLocale() {
            return fallbackToDeviceLocale;
        }

        public boolean isFetchPersonalizedProductsOnly() {
            return fetchPersonalizedProductsOnly;
        }

        public boolean isSandboxEnabled() {
            return sandboxEnabled;
        }

        public boolean isSkipNonExistentProductsOnQuery() {
            return skipNonExistentProductsOnQuery;
        }

        public boolean isUseGeoLocaleOnProductQuery() {
            return useGeoLocaleOnProductQuery;
        }

        @Override
        public String toString() {
            // Uses the same "\n  -> " line prefix as Analytics, which keeps the two sections
            // aligned in the top-level output.
            return toString("\n  -> ");
        }

        /**
         * Each with-method replaces exactly one field through copyWith and leaves this instance
         * untouched. For example, getDefault().withDebugEnabled(true).withSandboxEnabled(true)
         * creates two new Common objects, and the second carries the debug flag forward.
         */
        public Common withAllowBundlesAsInApp(boolean value) {
            return copyWith(state -> state.allowBundlesAsInApp = value);
        }

        public Common withAllowVirtualCurrencyAsInApp(boolean value) {
            return copyWith(state -> state.allowVirtualCurrencyAsInApp = value);
        }

        public Common withCollapseRestoredMultiUnitPurchases(boolean value) {
            return copyWith(state -> state.collapseRestoredMultiUnitPurchases = value);
        }

        public Common withDebugEnabled(boolean value) {
            return copyWith(state -> state.debugEnabled = value);
        }

        public Common withDeferredAuthenticationEnabled(boolean value) {
            return copyWith(state -> state.deferredAuthenticationEnabled = value);
        }

        public Common withFallbackToDeviceLocale(boolean value) {
            return copyWith(state -> state.fallbackToDeviceLocale = value);
        }

        public Common withFetchPersonalizedProductsOnly(boolean value) {
            return copyWith(state -> state.fetchPersonalizedProductsOnly = value);
        }

        public Common withLocaleOverride(LocaleInfo value) {
            return copyWith(state -> state.localeOverride = value);
        }

        public Common withLogLevel(LogLevel value) {
            return copyWith(state -> state.logLevel = value);
        }

        public Common withMaxItemsPerProductRequest(Integer value) {
            // Accepts null, which empties the Optional getter and makes toString print
            // "<backend-cap>"; the value is not range-checked.
            return copyWith(state -> state.maxItemsPerProductRequest = value);
        }

        public Common withMaxParallelProductRequests(Integer value) {
            // Accepts null, which empties the Optional getter and makes toString print
            // "<unbounded>". Zero or negative values are stored as given.
            return copyWith(state -> state.maxParallelProductRequests = value);
        }

        public Common withProductCacheTtlMillis(Long value) {
            // Null empties the getter and prints "<never-expire>". No range check is made, so zero
            // or negative durations are stored unchanged.
            return copyWith(state -> state.productCacheTtlMillis = value);
        }

        public Common withRetryPolicies(RetryPolicies value) {
            return copyWith(state -> state.retryPolicies = value);
        }

        public Common withSandboxEnabled(boolean value) {
            return copyWith(state -> state.sandboxEnabled = value);
        }

        public Common withSkipNonExistentProductsOnQuery(boolean value) {
            return copyWith(state -> state.skipNonExistentProductsOnQuery = value);
        }

        public Common withUseGeoLocaleOnProductQuery(boolean value) {
            return copyWith(state -> state.useGeoLocaleOnProductQuery = value);
        }

        /**
         * Snapshots all sixteen fields into a mutable ProxyState, lets the action overwrite its
         * target field, then builds a new Common. ProxyState only reads from this instance, so the
         * receiver is never modified.
         */
        private Common copyWith(Consumer<ProxyState> action) {
            final ProxyState state = new ProxyState(this);
            action.accept(state);
            return state.toCommon();
        }

        public String toString(String delimiter) {
            return ListUtils.reduceToString(
                    ImmutableListBuilder.of(
                            "Sandbox: " + sandboxEnabled,
                            "LogLevel: " + logLevel,
                            "SkipNonExistentProductsOnQuery: " + skipNonExistentProductsOnQuery,
                            "FetchPersonalizedProductsOnly:" + fetchPersonalizedProductsOnly,
                            "DeferredAuthentication: " + deferredAuthenticationEnabled,
                            "Debug: " + debugEnabled,
                            "LocaleOverride: " + Optional.ofNullable(localeOverride).map(LocaleInfo::toString).orElse("<none>"),
                            "FallbackToDeviceLocale: " + fallbackToDeviceLocale,
                            "UseGeoLocaleOnProductQuery: " + useGeoLocaleOnProductQuery,
                            "RetryPolicies: " + (retryPolicies == null ? "<default>" : retryPolicies),
                            "CollapseRestoredMultiUnitPurchases: " + collapseRestoredMultiUnitPurchases,
                            "ProductCacheTtlMillis: " + (productCacheTtlMillis == null ? "<never-expire>" : productCacheTtlMillis),
                            "MaxItemsPerProductRequest: " + (maxItemsPerProductRequest == null ? "<backend-cap>" : maxItemsPerProductRequest),
                            "MaxParallelProductRequests: " + (maxParallelProductRequests == null ? "<unbounded>" : maxParallelProductRequests),
                            "AllowBundlesAsInApp: " + allowBundlesAsInApp,
                            "AllowVirtualCurrencyAsInApp: " + allowVirtualCurrencyAsInApp
                    ),
                    delimiter
            );
        }

        /**
         * Mutable mirror of Common, used only by copyWith. A new Common field must be added here,
         * to this constructor's copy and to toCommon. If the copy line is missing, every with-call
         * passes the field's zero value (false or null) instead of the current one.
         */
        private static final class ProxyState {

            public boolean sandboxEnabled;
            public LogLevel logLevel;
            public boolean skipNonExistentProductsOnQuery;
            public boolean fetchPersonalizedProductsOnly;
            public boolean deferredAuthenticationEnabled;
            public boolean debugEnabled;
            public LocaleInfo localeOverride;
            public boolean fallbackToDeviceLocale;
            public boolean useGeoLocaleOnProductQuery;
            public RetryPolicies retryPolicies;
            public boolean collapseRestoredMultiUnitPurchases;
            public Long productCacheTtlMillis;
            public Integer maxItemsPerProductRequest;
            public Integer maxParallelProductRequests;
            public boolean allowBundlesAsInApp;
            public boolean allowVirtualCurrencyAsInApp;

            public ProxyState(Common common) {
                this.sandboxEnabled = common.sandboxEnabled;
                this.logLevel = common.logLevel;
                this.skipNonExistentProductsOnQuery = common.skipNonExistentProductsOnQuery;
                this.fetchPersonalizedProductsOnly = common.fetchPersonalizedProductsOnly;
                this.deferredAuthenticationEnabled = common.deferredAuthenticationEnabled;
                this.debugEnabled = common.debugEnabled;
                this.localeOverride = common.localeOverride;
                this.fallbackToDeviceLocale = common.fallbackToDeviceLocale;
                this.useGeoLocaleOnProductQuery = common.useGeoLocaleOnProductQuery;
                this.retryPolicies = common.retryPolicies;
                this.collapseRestoredMultiUnitPurchases = common.collapseRestoredMultiUnitPurchases;
                this.productCacheTtlMillis = common.productCacheTtlMillis;
                this.maxItemsPerProductRequest = common.maxItemsPerProductRequest;
                this.maxParallelProductRequests = common.maxParallelProductRequests;
                this.allowBundlesAsInApp = common.allowBundlesAsInApp;
                this.allowVirtualCurrencyAsInApp = common.allowVirtualCurrencyAsInApp;
            }

            public Common toCommon() {
                // Arguments follow the Common constructor's parameter order exactly; reordering
                // two booleans here would swap settings without any compile error.
                return new Common(
                        sandboxEnabled,
                        logLevel,
                        skipNonExistentProductsOnQuery,
                        fetchPersonalizedProductsOnly,
                        deferredAuthenticationEnabled,
                        debugEnabled,
                        localeOverride,
                        fallbackToDeviceLocale,
                        useGeoLocaleOnProductQuery,
                        retryPolicies,
                        collapseRestoredMultiUnitPurchases,
                        productCacheTtlMillis,
                        maxItemsPerProductRequest,
                        maxParallelProductRequests,
                        allowBundlesAsInApp,
                        allowVirtualCurrencyAsInApp
                );
            }

        }

        private static final class DefaultInstanceHolder {
            /**
             * Built with the no-argument constructor on first access to getDefault, then shared by
             * every caller.
             */
            public static final Common INSTANCE = new Common();
        }

    }

    public static final class Payments {

        /**
         * Values for redirectCondition. redirectConditionToString maps 0 to 3 to text, and any
         * other int maps to an empty string.
         */
        public static final int REDIRECT_CONDITION_ANY = 3;
        public static final int REDIRECT_CONDITION_SUCCESS_OR_CANCELED = 2;
        public static final int REDIRECT_CONDITION_SUCCESS = 1;
        public static final int REDIRECT_CONDITION_DISABLED = 0;

        public static final int ACTIVITY_ORIENTATION_LOCK_LANDSCAPE = 1;
        public static final int ACTIVITY_ORIENTATION_LOCK_PORTRAIT = 0;

        /**
         * Source-retained marker with no elements, so it is dropped after compilation. It marks
         * ints and Integers meant to hold a REDIRECT_CONDITION_* value.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface RedirectCondition {
        }

        /**
         * Source-retained marker with no elements, so it is dropped after compilation. It marks
         * ints and Integers meant to hold an ACTIVITY_ORIENTATION_LOCK_* value.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ActivityOrientationLock {
        }

        /**
         * Held as a parsed android.net.Uri. getRedirectUrl converts it back to a String, and the
         * URL overload of withRedirectUrl parses into this form.
         */
        private final android.net.Uri redirectUrl;
        private final Integer redirectTimeoutSecs;
        private final String redirectButtonText;
        @RedirectCondition
        private final Integer redirectCondition;
        private final Theme theme;
        private final CloseButton closeButton;
        /**
         * Three states: null, true or false. isShowLogoEnabled returns the Boolean as is, so a
         * caller that unboxes it must check for null first.
         */
        private final Boolean showLogoEnabled;
        private final Activity activity;
        @ActivityOrientationLock
        private final Integer activityOrientationLock;
        private final String customUserId;
        private final boolean buyButtonSolutionEnabled;
        private final boolean invokePurchasesUpdatedIfOrderIdMissing;
        private final boolean emailCollectionConsentOptInEnabled;
        private final EventListeners eventListeners;
        private final DomainOverrideConfig domainOverrideConfig;
        private final boolean queryCancellationReasonEnabled;
        private final boolean redirectAppRelaunch;

        /**
         * Parameters are positional, with several adjacent booleans and Integers.
         * ProxyState.toPayments must pass them in exactly this order.
         */
        public Payments(
                android.net.Uri redirectUrl,
                Integer redirectTimeoutSecs,
                String redirectButtonText,
                @RedirectCondition Integer redirectCondition,
                Theme theme,
                CloseButton closeButton,
                Boolean showLogoEnabled,
                Activity activity,
                @ActivityOrientationLock Integer activityOrientationLock,
                String customUserId,
                boolean buyButtonSolutionEnabled,
                boolean invokePurchasesUpdatedIfOrderIdMissing,
                boolean emailCollectionConsentOptInEnabled,
                EventListeners eventListeners,
                DomainOverrideConfig domainOverrideConfig,
                boolean queryCancellationReasonEnabled,
                boolean redirectAppRelaunch) {
            this.redirectUrl = redirectUrl;
            this.redirectTimeoutSecs = redirectTimeoutSecs;
            this.redirectButtonText = redirectButtonText;
            this.redirectCondition = redirectCondition;
            this.theme = theme;
            this.closeButton = closeButton;
            this.showLogoEnabled = showLogoEnabled;
            this.activity = activity;
            this.activityOrientationLock = activityOrientationLock;
            this.customUserId = customUserId;
            this.buyButtonSolutionEnabled = buyButtonSolutionEnabled;
            this.invokePurchasesUpdatedIfOrderIdMissing = invokePurchasesUpdatedIfOrderIdMissing;
            this.emailCollectionConsentOptInEnabled = emailCollectionConsentOptInEnabled;
            this.eventListeners = eventListeners;
            this.domainOverrideConfig = domainOverrideConfig;
            this.queryCancellationReasonEnabled = queryCancellationReasonEnabled;
            this.redirectAppRelaunch = redirectAppRelaunch;
        }

        /* package */ Payments() {
            // Only theme is non-null here, set to the shared Theme default so that toString can
            // render it on the default instance. Every other reference is null and every boolean
            // false.
            this(
                    /* redirectUrl                       = */ null,
                    /* redirectTimeoutSecs               = */ null,
                    /* redirectButtonText                = */ null,
                    /* redirectCondition                 = */ null,
                    /* theme                             = */ Theme.getDefault(),
                    /* closeButton                       = */ null,
                    /* showLogoEnabled                   = */ null,
                    /* activity                          = */ null,
                    /* activityOrientationLock           = */ null,
                    /* customUserId                      = */ null,
                    /* buyButtonSolutionEnabled          = */ false,
                    /* invokePurchasesUpdatedIfOrderIdMissing = */ false,
                    /* emailCollectionConsentOptInEnabled = */ false,
                    /* eventListeners                    = */ null,
                    /* domainOverrideConfig              = */ null,
                    /* queryCancellationReasonEnabled    = */ false,
                    /* redirectAppRelaunch               = */ false
            );
        }

        public static Payments getDefault() {
            return DefaultInstanceHolder.INSTANCE;
        }

        static String redirectConditionToString(@RedirectCondition int value) {
            // Example: 2 returns "successful_or_canceled". A value of 7 matches no case and
            // returns "", so toString prints "RedirectCondition: " with nothing after it;
            // "<external>" appears only when the field is null.
            switch (value) {
                case REDIRECT_CONDITION_DISABLED:
                    return "none";
                case REDIRECT_CONDITION_SUCCESS:
                    return "successful";
                case REDIRECT_CONDITION_SUCCESS_OR_CANCELED:
                    return "successful_or_canceled";
                case REDIRECT_CONDITION_ANY:
                    return "any";
            }

            return "";
        }

        public Activity getActivity() {
            return activity;
        }

        @ActivityOrientationLock
        public Integer getActivityOrientationLock() {
            return activityOrientationLock;
        }

        public CloseButton getCloseButton() {
            return closeButton;
        }

        public String getCustomUserId() {
            return customUserId;
        }

        public DomainOverrideConfig getDomainOverrideConfig() {
            return domainOverrideConfig;
        }

        public EventListeners getEventListeners() {
            return eventListeners;
        }

        public String getRedirectButtonText() {
            return redirectButtonText;
        }

        @RedirectCondition
        public Integer getRedirectCondition() {
            return redirectCondition;
        }

        public Integer getRedirectTimeoutSecs() {
            return redirectTimeoutSecs;
        }

        /* package */ android.net.Uri getRedirectUri() {
            // Returns the stored Uri object itself; getRedirectUrl below gives its string form.
            return redirectUrl;
        }

        public String getRedirectUrl() {
            // Null-aware conversion, so an unset redirect gives null rather than the text "null".
            return redirectUrl != null ? redirectUrl.toString() : null;
        }

        public Theme getTheme() {
            return theme;
        }

        public boolean isActivityOrientationLock(@ActivityOrientationLock int value) {
            // False whenever no lock is set. Otherwise the Integer is unboxed and compared: with a
            // lock of 1, passing ACTIVITY_ORIENTATION_LOCK_LANDSCAPE gives true and passing
            // PORTRAIT gives false.
            return activityOrientationLock != null && activityOrientationLock == value;
        }

        public boolean isBuyButtonSolutionEnabled() {
            return buyButtonSolutionEnabled;
        }

        public boolean isEmailCollectionConsentOptInEnabled() {
            return emailCollectionConsentOptInEnabled;
        }

        public boolean isInvokePurchasesUpdatedIfOrderIdMissing() {
            return invokePurchasesUpdatedIfOrderIdMissing;
        }

        public boolean isQueryCancellationReasonEnabled() {
            return queryCancellationReasonEnabled;
        }

        public boolean isRedirectAppRelaunchEnabled() {
            return redirectAppRelaunch;
        }

        public Boolean isShowLogoEnabled() {
            return showLogoEnabled;
        }

        @Override
        public String toString() {
            // Compact form: entries joined with ", " and an empty sub-delimiter. The top-level
            // config passes its own line-based delimiters instead.
            return toString(", ", "");
        }

        public Payments withActivity(Activity value) {
            // Stores the activity reference as given, so a CustomTabs or TrustedWebActivity built
            // with options keeps those options inside this Payments.
            return copyWith(state -> state.activity = value);
        }

        public Payments withActivityOrientationLock(@ActivityOrientationLock Integer value) {
            return copyWith(state -> state.activityOrientationLock = value);
        }

        public Payments withBuyButtonSolutionEnabled(boolean value) {
            return copyWith(state -> state.buyButtonSolutionEnabled = value);
        }

        public Payments withCloseButton(CloseButton value) {
            return copyWith(state -> state.closeButton = value);
        }

        public Payments withCustomUserId(String value) {
            return copyWith(state -> state.customUserId = value);
        }

        public Payments withDomainOverrideConfig(DomainOverrideConfig value) {
            return copyWith(state -> state.domainOverrideConfig = value);
        }

        public Payments withEmailCollectionConsentOptInEnabled(boolean value) {
            return copyWith(state -> state.emailCollectionConsentOptInEnabled = value);
        }

        public Payments withEventListeners(EventListeners value) {
            return copyWith(state -> state.eventListeners = value);
        }

        public Payments withInvokePurchasesUpdatedForMissingOrderId(boolean value) {
            // Its name differs from the field, but it sets invokePurchasesUpdatedIfOrderIdMissing,
            // which isInvokePurchasesUpdatedIfOrderIdMissing reads.
            return copyWith(state -> state.invokePurchasesUpdatedIfOrderIdMissing = value);
        }

        public Payments withQueryCancellationReasonEnabled(boolean value) {
            return copyWith(state -> state.queryCancellationReasonEnabled = value);
        }

        public Payments withRedirectAppRelaunch(boolean value) {
            return copyWith(state -> state.redirectAppRelaunch = value);
        }

        public Payments withRedirectButtonText(String value) {
            return copyWith(state -> state.redirectButtonText = value);
        }

        public Payments withRedirectCondition(@RedirectCondition Integer value) {
            // Takes a nullable Integer. Null restores the unset state, which toString prints as
            // "<external>".
            return copyWith(state -> state.redirectCondition = value);
        }

        public Payments withRedirectTimeoutSecs(Integer value) {
            return copyWith(state -> state.redirectTimeoutSecs = value);
        }

        public Payments withRedirectUrl(android.net.Uri value) {
            return copyWith(state -> state.redirectUrl = value);
        }

        public Payments withRedirectUrl(URL redirectUrl) {
            // A null URL leaves redirectUri null, which clears any existing redirect. If parsing
            // throws, the exception is logged instead of propagated, and the returned copy also
            // has a null redirect.
            android.net.Uri redirectUri = null;
            if (redirectUrl != null) {
                try {
                    redirectUri = android.net.Uri.parse(redirectUrl.toString());
                } catch (Exception e) {
                    Logger.error(e, "Tried to assign an invalid URL as redirect URL: %s", redirectUrl.toString());
                }
            }

            return withRedirectUrl(redirectUri);
        }

        public Payments withShowLogoEnabled(Boolean value) {
            // Null returns the flag to its unset third state.
            return copyWith(state -> state.showLogoEnabled = value);
        }

        public Payments withTheme(Theme value) {
            return copyWith(state -> state.theme = value);
        }

        public Payments withTheme(Function<Theme, Theme> modify) {
            // Applies the function to the current theme (the shared default unless replaced) and
            // stores the result. For example, withTheme(t -> t.withSize(Theme.SIZE_LARGE)) keeps
            // the style and changes only the size.
            return withTheme(modify.apply(theme));
        }

        public String toString(String delimiter, String subDelimiter) {
            // Renders the Theme entry on its own lines, prefixed by the sub-delimiter plus "  ->
            // ", so it nests under its label. theme is dereferenced without a null check, so this
            // method requires a non-null theme. A null redirect URL prints a fixed placeholder
            // template instead.
            return ListUtils.reduceToString(
                    ImmutableListBuilder.of(
                            "RedirectUrl: " + OptionalUtils.fold(Optional.ofNullable(redirectUrl), Uri::toString, () -> "app://xpayment.<application_id>"),
                            "RedirectTimeout: " + (redirectTimeoutSecs != null ? redirectTimeoutSecs + " sec(s)" : "<external>"),
                            "RedirectButtonText: " + (redirectButtonText == null ? "<external>" : '\'' + redirectButtonText + '\''),
                            "RedirectCondition: " + Optional.ofNullable(redirectCondition).map(Payments::redirectConditionToString).orElse("<external>"),
                            "Theme:\n" + subDelimiter + "  -> " + theme.toString(("\n" + subDelimiter + "  -> ")),
                            "CloseButton: " + Optional.ofNullable(closeButton).map(v -> v.getClass().getSimpleName()).orElse("<default>"),
                            "Activity: " + Optional.ofNullable(activity).map(v -> v.getClass().getSimpleName()).orElse("<default>"),
                            "ActivityOrientationLock: " + Optional.ofNullable(activityOrientationLock)
                                    .flatMap(option -> {
                                        switch (option) {
                                            case ACTIVITY_ORIENTATION_LOCK_PORTRAIT: return Optional.of("Portrait");
                                            case ACTIVITY_ORIENTATION_LOCK_LANDSCAPE: return Optional.of("Landscape");
                                            default: return Optional.empty();
                                        }
                                    })
                                    .orElse("<none>"),
                            "CustomUserId: " + Optional.ofNullable(customUserId).orElse("<none>"),
                            "UseBuyButtonSolution: " + buyButtonSolutionEnabled,
                            "InvokePurchasesUpdatedIfOrderIdMissing: " + invokePurchasesUpdatedIfOrderIdMissing,
                            "EmailCollectionConsentOptInEnabled: " + emailCollectionConsentOptInEnabled,
                            "EventListeners: " + eventListeners,
                            "DomainOverrideConfig: " + Optional.ofNullable(domainOverrideConfig)
                                    .map(config -> StringUtils.format("   \nProductionDomain: %s\n   SandboxDomain: %s",
                                            Optional.ofNullable(config.productionDomain).orElse("<none>"),
                                            Optional.ofNullable(config.sandboxDomain).orElse("<none>")))
                                    .orElse("<none>"),
                            "QueryCancellationReason: " + queryCancellationReasonEnabled,
                            "RedirectAppRelaunch: " + redirectAppRelaunch
                    ),
                    delimiter
            );
        }

        /**
         * Snapshots all seventeen fields into a ProxyState, lets the action replace one, and
         * builds a new Payments; the receiver stays unchanged.
         */
        private Payments copyWith(Consumer<ProxyState> action) {
            final ProxyState state = new ProxyState(this);
            action.accept(state);
            return state.toPayments();
        }

        /**
         * Show and Hide each have a private constructor and a single INSTANCE, so show() and
         * hide() return the same object on every call. toString in Payments prints only the simple
         * class name.
         */
        public abstract static class CloseButton {

            public static CloseButton hide() {
                return Hide.INSTANCE;
            }

            public static CloseButton show() {
                return Show.INSTANCE;
            }

            /**
             * Show answers true and Hide answers false; callers read visibility through this
             * method rather than testing the subclass.
             */
            public abstract boolean isVisible();

            public static final class Show extends CloseButton {

                static final Show INSTANCE = new Show();

                private Show() {
                    super();
                }

                @Override
                public boolean isVisible() {
                    return true;
                }

            }

            public static final class Hide extends CloseButton {

                static final Hide INSTANCE = new Hide();

                private Hide() {
                    super();
                }

                @Override
                public boolean isVisible() {
                    return false;
                }

            }

        }

        /**
         * Four display kinds. System and WebView come from shared holder instances. forCustomTabs
         * and both trusted web activity factories create a new object on each call, and those
         * objects carry their own EmbeddedBrowser options.
         */
        public abstract static class Activity {

            public static CustomTabs forCustomTabs() {
                return new CustomTabs();
            }

            public static System forSystem() {
                // Inside Activity, the simple name System resolves to the nested class below, not
                // java.lang.System, so code here that needs the platform class must qualify it.
                return System.InstanceHolder.INSTANCE;
            }

            public static TrustedWebActivity forTrustedWebActivity() {
                return new TrustedWebActivity(null);
            }

            public static TrustedWebActivity forTrustedWebActivityWithImage(TrustedWebActivity.Image image) {
                return new TrustedWebActivity(image);
            }

            public static WebView forWebView() {
                return WebView.InstanceHolder.INSTANCE;
            }

            public <T> T fold(
                    Supplier<T> ifSystem,
                    Supplier<T> ifWebView,
                    Supplier<T> ifCustomTabs,
                    Function<TrustedWebActivity, T> ifTrustedWebActivity
            ) {
                // The checks run in the order System, WebView, CustomTabs. Anything else reaches
                // the final branch and is cast to TrustedWebActivity, so this chain must be
                // extended when another kind is added.
                if (isSystem()) {
                    return ifSystem.get();
                } else if (isWebView()) {
                    return ifWebView.get();
                } else if (isCustomTabs()) {
                    return ifCustomTabs.get();
                } else {
                    return ifTrustedWebActivity.apply((TrustedWebActivity) this);
                }
            }

            public boolean isCustomTabs() {
                return this instanceof CustomTabs;
            }

            public boolean isSystem() {
                return this instanceof System;
            }

            public boolean isTrustedWebActivity() {
                return this instanceof TrustedWebActivity;
            }

            public boolean isWebView() {
                return this instanceof WebView;
            }

            public <T> T mapIfTrustedWebActivity(Function<TrustedWebActivity, T> f) {
                // Returns f's result for a trusted web activity and null for the other three
                // kinds, because their suppliers all yield null.
                return fold(() -> null, () -> null, () -> null, f);
            }

            @Override
            public String toString() {
                // Prints the simple class name of the kind, with a new CustomTabs allocated just
                // to read its name. forTrustedWebActivityWithImage(Image.forFilepath("p")) prints
                // "TrustedWebActivity(Filepath)", while forTrustedWebActivity() prints only
                // "TrustedWebActivity" because its image is null.
                return fold(
                        () -> forSystem().getClass().getSimpleName(),
                        () -> forWebView().getClass().getSimpleName(),
                        () -> forCustomTabs().getClass().getSimpleName(),
                        activity -> activity.getClass().getSimpleName()
                                + Optional.ofNullable(activity.getImage())
                                .map(image -> "(" + image.getClass().getSimpleName() + ")")
                                .orElse("")
                );
            }

            /**
             * Stateless kind; forSystem always returns the instance its holder creates on first
             * use.
             */
            public static final class System extends Activity {

                private static final class InstanceHolder {
                    public static final System INSTANCE = new System();
                }

            }

            /**
             * Stateless kind; forWebView always returns the instance its holder creates on first
             * use.
             */
            public static final class WebView extends Activity {

                private static final class InstanceHolder {
                    public static final WebView INSTANCE = new WebView();
                }

            }

            /**
             * Options shared by CustomTabs and TrustedWebActivity. The Set and Map references are
             * stored as given and passed unchanged through every copy, so later changes to a
             * caller's collection are visible in every config built from it.
             */
            public abstract static class EmbeddedBrowser extends Activity {

                protected final Set<String> blacklistedProviders;
                protected final boolean internalProviderBlacklistEnabled;
                protected final Set<String> blacklistedTWAProviders;
                protected final boolean internalTWAProviderBlacklistEnabled;
                protected final Map<String, Float> providerWeights;
                protected final boolean fallbackToFirstAvailableTWAProvider;

                protected EmbeddedBrowser() {
                    // Default options: null blacklists and weights, both internal blacklists
                    // enabled, and fallback to the first available TWA provider enabled.
                    this(null, true, null, true, null, true);
                }

                public Set<String> getBlacklistedProviders() {
                    return blacklistedProviders;
                }

                public Set<String> getBlacklistedTWAProviders() {
                    return blacklistedTWAProviders;
                }

                public Map<String, Float> getProviderWeights() {
                    return providerWeights;
                }

                public boolean isFallbackToFirstAvailableTWAProvider() {
                    return fallbackToFirstAvailableTWAProvider;
                }

                public boolean isInternalProviderBlacklistEnabled() {
                    return internalProviderBlacklistEnabled;
                }

                public boolean isInternalTWAProviderBlacklistEnabled() {
                    return internalTWAProviderBlacklistEnabled;
                }

                protected EmbeddedBrowser(
                        Set<String> blacklistedProviders,
                        boolean internalProviderBlacklistEnabled,
                        Set<String> blacklistedTWAProviders,
                        boolean internalTWAProviderBlacklistEnabled,
                        Map<String, Float> providerWeights,
                        boolean fallbackToFirstAvailableTWAProvider
                ) {
                    this.blacklistedProviders = blacklistedProviders;
                    this.internalProviderBlacklistEnabled = internalProviderBlacklistEnabled;
                    this.blacklistedTWAProviders = blacklistedTWAProviders;
                    this.internalTWAProviderBlacklistEnabled = internalTWAProviderBlacklistEnabled;
                    this.providerWeights = providerWeights;
                    this.fallbackToFirstAvailableTWAProvider = fallbackToFirstAvailableTWAProvider;
                }

                protected EmbeddedBrowser(ProxyState state) {
                    // Rebuilds the six options from a snapshot; the subclasses' copyWith methods
                    // call this after changing one field.
                    this(
                            state.blacklistedProviders,
                            state.internalProviderBlacklistEnabled,
                            state.blacklistedTWAProviders,
                            state.internalTWAProviderBlacklistEnabled,
                            state.providerWeights,
                            state.fallbackToFirstAvailableTWAProvider
                    );
                }

                /**
                 * Protected so that subclasses can snapshot themselves, change one option and hand
                 * the result back to the protected constructor.
                 */
                protected static final class ProxyState {

                    public Set<String> blacklistedProviders;
                    public boolean internalProviderBlacklistEnabled;
                    public Set<String> blacklistedTWAProviders;
                    public boolean internalTWAProviderBlacklistEnabled;
                    public Map<String, Float> providerWeights;
                    public boolean fallbackToFirstAvailableTWAProvider;

                    public ProxyState(EmbeddedBrowser instance) {
                        this.blacklistedProviders = instance.blacklistedProviders;
                        this.internalProviderBlacklistEnabled = instance.internalProviderBlacklistEnabled;
                        this.blacklistedTWAProviders = instance.blacklistedTWAProviders;
                        this.internalTWAProviderBlacklistEnabled = instance.internalTWAProviderBlacklistEnabled;
                        this.providerWeights = instance.providerWeights;
                        this.fallbackToFirstAvailableTWAProvider = instance.fallbackToFirstAvailableTWAProvider;
                    }

                }

            }

            public static final class CustomTabs extends EmbeddedBrowser {

                /**
                 * Private constructors mean instances come only from Activity.forCustomTabs and
                 * from the with-methods below.
                 */
                private CustomTabs() {
                    super();
                }

                private CustomTabs(ProxyState state) {
                    super(state);
                }

                public CustomTabs withBlacklistedProviders(Set<String> value) {
                    return copyWith(it -> it.blacklistedProviders = value);
                }

                public CustomTabs withBlacklistedTWAProviders(Set<String> value) {
                    return copyWith(it -> it.blacklistedTWAProviders = value);
                }

                public CustomTabs withFallbackToFirstAvailableTWAProvider(boolean value) {
                    return copyWith(it -> it.fallbackToFirstAvailableTWAProvider = value);
                }

                public CustomTabs withInternalProviderBlacklistEnabled(boolean value) {
                    return copyWith(it -> it.internalProviderBlacklistEnabled = value);
                }

                public CustomTabs withInternalTWAProviderBlacklistEnabled(boolean value) {
                    return copyWith(it -> it.internalTWAProviderBlacklistEnabled = value);
                }

                public CustomTabs withProviderWeights(Map<String, Float> value) {
                    return copyWith(it -> it.providerWeights = value);
                }

                /**
                 * Snapshots the six options, applies one change and returns a new CustomTabs; the
                 * receiver keeps its old options.
                 */
                private CustomTabs copyWith(Consumer<ProxyState> action) {
                    final ProxyState state = new ProxyState(this);
                    action.accept(state);
                    return new CustomTabs(state);
                }
            }

            public static final class TrustedWebActivity extends EmbeddedBrowser {

                /**
                 * Optional image; null means none, and toString then omits the parenthesized image
                 * type.
                 */
                private final Image image;

                private TrustedWebActivity(Image image) {
                    super();
                    this.image = image;
                }

                private TrustedWebActivity(Image image, ProxyState state) {
                    super(state);
                    this.image = image;
                }

                public Image getImage() {
                    return image;
                }

                public TrustedWebActivity withBlacklistedProviders(Set<String> value) {
                    return copyWith(it -> it.blacklistedProviders = value);
                }

                public TrustedWebActivity withBlacklistedTWAProviders(Set<String> value) {
                    return copyWith(it -> it.blacklistedTWAProviders = value);
                }

                public TrustedWebActivity withFallbackToFirstAvailableTWAProvider(boolean value) {
                    return copyWith(it -> it.fallbackToFirstAvailableTWAProvider = value);
                }

                public TrustedWebActivity withInternalProviderBlacklistEnabled(boolean value) {
                    return copyWith(it -> it.internalProviderBlacklistEnabled = value);
                }

                public TrustedWebActivity withInternalTWAProviderBlacklistEnabled(boolean value) {
                    return copyWith(it -> it.internalTWAProviderBlacklistEnabled = value);
                }

                public TrustedWebActivity withProviderWeights(Map<String, Float> value) {
                    return copyWith(it -> it.providerWeights = value);
                }

                /**
                 * The snapshot has no image slot, so the current image is passed separately to
                 * keep it across with-calls.
                 */
                private TrustedWebActivity copyWith(Consumer<ProxyState> action) {
                    final ProxyState state = new ProxyState(this);
                    action.accept(state);
                    return new TrustedWebActivity(image, state);
                }

                /**
                 * Three image forms: a drawable resource id, a file path, or the shared Default.
                 * fold dispatches on the runtime class.
                 */
                public static abstract class Image {

                    /**
                     * Each call creates a new DrawableId holding the int unchanged; forDefault
                     * instead always returns one shared instance.
                     */
                    public static DrawableId forDrawableId(int id) {
                        return new DrawableId(id);
                    }

                    public static Default forDefault() {
                        return Default.InstanceHolder.INSTANCE;
                    }

                    public static Filepath forFilepath(String path) {
                        return new Filepath(path);
                    }

                    public <T> T fold(
                            Function<DrawableId, T> ifDrawableId,
                            Function<Filepath, T> ifFilepath,
                            Supplier<T> ifDefault
                    ) {
                        // A subclass other than the three known ones falls through: an error
                        // naming its class is logged and null is returned, so callers that
                        // dereference the result must allow for null.
                        if (this instanceof DrawableId) {
                            return ifDrawableId.apply((DrawableId) this);
                        } else if (this instanceof Filepath) {
                            return ifFilepath.apply((Filepath) this);
                        } else if (this instanceof Default) {
                            return ifDefault.get();
                        }

                        Logger.error(Error.of("Unsupported activity type '%s'", this.getClass().getSimpleName()));
                        return null;
                    }

                    public static final class Default extends Image {

                        private Default() {
                            super();
                        }

                        static final class InstanceHolder {
                            static final Default INSTANCE = new Default();
                        }
                    }

                    public static final class DrawableId extends Image {

                        private final int id;

                        DrawableId(int id) {
                            super();
                            this.id = id;
                        }

                        public int getId() {
                            return id;
                        }
                    }

                    public static final class Filepath extends Image {

                        private final String path;

                        Filepath(String path) {
                            super();
                            this.path = path;
                        }

                        public String getPath() {
                            return path;
                        }
                    }
                }

            }
        }

        public static final class DomainOverrideConfig {

            private final String productionDomain;
            private final String sandboxDomain;

            private DomainOverrideConfig(String productionDomain, String sandboxDomain) {
                this.productionDomain = productionDomain;
                this.sandboxDomain = sandboxDomain;
            }

            public static DomainOverrideConfig getDefault() {
                return DefaultHolder.INSTANCE;
            }

            public String getProductionDomain() {
                return productionDomain;
            }

            public String getSandboxDomain() {
                return sandboxDomain;
            }

            public DomainOverrideConfig withProductionDomain(String value) {
                return copyWith(it -> it.productionDomain = value);
            }

            public DomainOverrideConfig withSandboxDomain(String value) {
                return copyWith(it -> it.sandboxDomain = value);
            }

            /**
             * Snapshots both domains, applies one change and returns a new config, leaving the
             * shared default unchanged.
             */
            private DomainOverrideConfig copyWith(Consumer<ProxyState> action) {
                final ProxyState state = new ProxyState(this);
                action.accept(state);
                return state.toConfig();
            }

            private static final class DefaultHolder {
                public static final DomainOverrideConfig INSTANCE = new DomainOverrideConfig(
                        null,
                        null
                );
            }

            private static final class ProxyState {
                public String productionDomain;
                public String sandboxDomain;

                public ProxyState(DomainOverrideConfig instance) {
                    this.productionDomain = instance.productionDomain;
                    this.sandboxDomain = instance.sandboxDomain;
                }

                public DomainOverrideConfig toConfig() {
                    return new DomainOverrideConfig(productionDomain, sandboxDomain);
                }
            }
        }

        /**
         * Four optional callbacks, all null in the default. Each interface has a single method, so
         * a lambda can be passed to the matching with-method.
         */
        public static final class EventListeners {

            private final IOpenedListener openedListener;
            private final ILoadedListener loadedListener;
            private final ICompletedListener completedListener;
            private final ICancelledListener cancelledListener;

            private EventListeners(
                    IOpenedListener openedListener,
                    ILoadedListener loadedListener,
                    ICompletedListener completedListener,
                    ICancelledListener cancelledListener
            ) {
                this.openedListener = openedListener;
                this.loadedListener = loadedListener;
                this.completedListener = completedListener;
                this.cancelledListener = cancelledListener;
            }

            public static EventListeners getDefault() {
                return DefaultInstanceHolder.INSTANCE;
            }

            public ICancelledListener getCancelledListener() {
                return cancelledListener;
            }

            public ICompletedListener getCompletedListener() {
                return completedListener;
            }

            public ILoadedListener getLoadedListener() {
                return loadedListener;
            }

            public IOpenedListener getOpenedListener() {
                return openedListener;
            }

            public EventListeners withCancelledListener(ICancelledListener value) {
                return copyWith(it -> it.cancelledListener = value);
            }

            public EventListeners withCompletedListener(ICompletedListener value) {
                return copyWith(it -> it.completedListener = value);
            }

            public EventListeners withLoadedListener(ILoadedListener value) {
                return copyWith(it -> it.loadedListener = value);
            }

            public EventListeners withOpenedListener(IOpenedListener value) {
                return copyWith(it -> it.openedListener = value);
            }

            private EventListeners copyWith(Consumer<ProxyState> action) {
                // Snapshots the four listeners, replaces one and returns a new EventListeners;
                // passing null to a with-method removes that listener.
                final ProxyState state = new ProxyState(this);
                action.accept(state);
                return state.toEventListeners();
            }

            public interface ICancelledListener {
                void onCancelled();
            }

            public interface ICompletedListener {
                void onCompleted();
            }

            public interface ILoadedListener {
                void onLoaded();
            }

            public interface IOpenedListener {
                void onOpened();
            }

            private static final class DefaultInstanceHolder {
                public static final EventListeners INSTANCE = new EventListeners(
                        null,
                        null,
                        null,
                        null
                );
            }

            private static final class ProxyState {
                public IOpenedListener openedListener;
                public ILoadedListener loadedListener;
                public ICompletedListener completedListener;
                public ICancelledListener cancelledListener;

                public ProxyState(EventListeners eventListeners) {
                    // Reads through the getters, which return the fields unchanged, so the
                    // snapshot matches the source object.
                    this.openedListener = eventListeners.getOpenedListener();
                    this.loadedListener = eventListeners.getLoadedListener();
                    this.completedListener = eventListeners.getCompletedListener();
                    this.cancelledListener = eventListeners.getCancelledListener();
                }

                public EventListeners toEventListeners() {
                    return new EventListeners(openedListener, loadedListener, completedListener, cancelledListener);
                }
            }
        }

        private static final class DefaultInstanceHolder {
            /**
             * Created on first getDefault call. Its theme is Theme.getDefault(), so the Payments
             * default and the Theme default share one Theme object.
             */
            public static final Payments INSTANCE = new Payments();
        }

        /**
         * Mutable mirror of all seventeen Payments fields. A new Payments field must be added
         * here, to the copying constructor and to toPayments, or with-calls will reset it to null
         * or false.
         */
        private static final class ProxyState {
            public android.net.Uri redirectUrl;
            public Integer redirectTimeoutSecs;
            public String redirectButtonText;

            @RedirectCondition
            public Integer redirectCondition;

            public Theme theme;

            public CloseButton closeButton;

            public Boolean showLogoEnabled;

            public Activity activity;

            @ActivityOrientationLock
            public Integer activityOrientationLock;

            public String customUserId;

            public boolean buyButtonSolutionEnabled;
            public boolean invokePurchasesUpdatedIfOrderIdMissing;
            public boolean emailCollectionConsentOptInEnabled;

            public EventListeners eventListeners;

            public DomainOverrideConfig domainOverrideConfig;

            public boolean queryCancellationReasonEnabled;
            public boolean redirectAppRelaunch;

            public ProxyState(Payments payments) {
                this.redirectUrl = payments.redirectUrl;
                this.redirectTimeoutSecs = payments.redirectTimeoutSecs;
                this.redirectButtonText = payments.redirectButtonText;
                this.redirectCondition = payments.redirectCondition;
                this.theme = payments.theme;
                this.closeButton = payments.closeButton;
                this.showLogoEnabled = payments.showLogoEnabled;
                this.activity = payments.activity;
                this.activityOrientationLock = payments.activityOrientationLock;
                this.customUserId = payments.customUserId;
                this.buyButtonSolutionEnabled = payments.buyButtonSolutionEnabled;
                this.invokePurchasesUpdatedIfOrderIdMissing = payments.invokePurchasesUpdatedIfOrderIdMissing;
                this.emailCollectionConsentOptInEnabled = payments.emailCollectionConsentOptInEnabled;
                this.eventListeners = payments.eventListeners;
                this.domainOverrideConfig = payments.domainOverrideConfig;
                this.queryCancellationReasonEnabled = payments.queryCancellationReasonEnabled;
                this.redirectAppRelaunch = payments.redirectAppRelaunch;
            }

            public Payments toPayments() {
                // Arguments follow the Payments constructor's parameter order exactly.
                return new Payments(
                    redirectUrl,
                    redirectTimeoutSecs,
                    redirectButtonText,
                    redirectCondition,
                    theme,
                    closeButton,
                    showLogoEnabled,
                    activity,
                    activityOrientationLock,
                    customUserId,
                    buyButtonSolutionEnabled,
                    invokePurchasesUpdatedIfOrderIdMissing,
                    emailCollectionConsentOptInEnabled,
                    eventListeners,
                    domainOverrideConfig,
                    queryCancellationReasonEnabled,
                    redirectAppRelaunch
                );
            }

        }

        /**
         * Immutable pair of size and style, both null in the default, which toString prints as
         * "<default>".
         */
        public static final class Theme {

            private final Integer size;
            private final Style style;

            /**
             * Values for size; sizeToString maps them to "small", "medium" and "large".
             */
            public static final int SIZE_SMALL = 0;
            public static final int SIZE_MEDIUM = 1;
            public static final int SIZE_LARGE = 2;

            @Retention(RetentionPolicy.SOURCE)
            public @interface Size {
            }

            /**
             * Accepts any Integer for size, with no check against the SIZE_* constants.
             */
            public Theme(Integer size, Style style) {
                this.size = size;
                this.style = style;
            }

            public static Theme getDefault() {
                return DefaultHolder.instance;
            }

            static String sizeToString(@Size int value) {
                // Example: SIZE_LARGE (2) returns "large". A value of 9 matches no case and
                // returns "", so toString prints "Size: " with nothing after it.
                switch (value) {
                    case SIZE_SMALL: return "small";
                    case SIZE_MEDIUM: return "medium";
                    case SIZE_LARGE: return "large";
                }

                return "";
            }

            public Integer getSize() {
                return size;
            }

            public Style getStyle() {
                return style;
            }

            @Override
            public String toString() {
                return toString(", ");
            }

            public Theme withSize(Integer value) {
                return new Theme(value, style);
            }

            public Theme withStyle(Style value) {
                return new Theme(size, value);
            }

            public String toString(String delimiter) {
                // The style is shown as its class simple name plus id; for example,
                // forCustom("abc") gives "Style: Custom (id=abc)". A null size or style prints
                // "<default>".
                return ListUtils.reduceToString(
                        DualItemList.of(
                                "Size: " + Optional.ofNullable(size).map(Theme::sizeToString).orElse("<default>"),
                                "Style: " + Optional.ofNullable(style).map(s -> s.getClass().getSimpleName() + " (id=" + s.getId() + ")").orElse("<default>")
                        ),
                        delimiter
                );
            }

            private static final class DefaultHolder {
                /**
                 * Built on first access with the package-private no-argument constructor, so both
                 * fields are null.
                 */
                public static final Theme instance = new Theme();
            }

            /**
             * Wraps a string id. Light and Dark are shared instances with fixed ids, Custom takes
             * the caller's id, and toString returns the id alone.
             */
            public static abstract class Style {

                private final String id;

                protected Style(String value) {
                    this.id = value;
                }

                public static Style forCustom(String id) {
                    // Creates a new Custom on each call and stores the id unchecked, so a null id
                    // makes toString return null.
                    return new Custom(id);
                }

                public static Style forDark() {
                    return Dark.instance;
                }

                public static Style forLight() {
                    return Light.instance;
                }

                public String getId() {
                    return id;
                }

                @Override
                public String toString() {
                    return getId();
                }

                public static final class Light extends Style {
                    /**
                     * Shared instance with a fixed id; forLight returns it on every call.
                     */
                    static final Light instance = new Light();

                    Light() {
                        super("63295a9a2e47fab76f7708e1");
                    }
                }

                public static final class Dark extends Style {
                    /**
                     * Shared instance with a fixed id; forDark returns it on every call.
                     */
                    static final Dark instance = new Dark();

                    Dark() {
                        super("63295aab2e47fab76f7708e3");
                    }
                }

                public static final class Custom extends Style {
                    Custom(String value) {
                        super(value);
                    }
                }
            }

            /* package */ Theme() {
                // Leaves size and style null; the shared default is built through this
                // constructor.
                this(null, null);
            }

        }

    }

}
