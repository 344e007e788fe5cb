/*
 * Provides per-merchant remote config by driving the Varioqub SDK and mapping its string values
 * into RemoteConfigData. The SDK is set up once per instance in init. fetchConfig runs under a
 * mutex and returns a cached result when there is one. Otherwise it resets and sets the client
 * features, fetches with up to three attempts, activates the config and reads every key through
 * typed getters into four data sections. Only successful builds are stored, so a failed fetch
 * returns null and the next call for that merchant goes to the network again.
 */
package app.remoteconfig2

import android.content.Context
import app.amount.parseAmountOrNull
import com.yandex.pay.inapps.data.remoteconfig.RemoteConfigProvider
import com.yandex.varioqub.config.FetchError
import com.yandex.varioqub.config.OnFetchCompleteListener
import com.yandex.varioqub.config.Varioqub
import com.yandex.varioqub.config.VarioqubSettings
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import remoteconfig.BannerData
import remoteconfig.FeatureTogglesData
import remoteconfig.RemoteConfigData
import remoteconfig.RetriesData
import remoteconfig.WebViewPaymentData
import util.DebugLogger
import util.isInternal
import util.isRelease

/**
 * Провайдер удаленного конфига.
 * На вход подается merchantID, по которому формируется запрос для получения удаленного конфига.
 *
 * @constructor
 *
 * @param context Контекст приложения
 */
internal class VarioqubRemoteConfigProvider(
    private val context: Context
) : RemoteConfigProvider {

    /**
     * Locks the whole fetchConfig body. Client features and active values live in the Varioqub
     * singleton, so two merchants' clear, put, fetch, activate and read sequences must not
     * interleave.
     */
    private val mutex = Mutex()
    /**
     * Cache keyed by merchant ID. It is read and written only while holding mutex, and it holds
     * only successfully built configs.
     */
    private val merchantConfigs = mutableMapOf<String, RemoteConfigData>()

    init {
        // Key choice: internal plus release gives the internal production key, internal without
        // release gives the internal test key, and other builds get the production or test key by
        // the same release check. The empty adapter means the SDK sees empty device and user IDs.
        Varioqub.init(
            VarioqubSettings.Builder(
                when {
                    isInternal() -> {
                        if (isRelease()) VARIOQUB_API_KEY_INTERNAL_PROD
                        else VARIOQUB_API_KEY_INTERNAL_TEST
                    }

                    else -> {
                        if (isRelease()) VARIOQUB_API_KEY_PROD
                        else VARIOQUB_API_KEY_TEST
                    }
                }
            ).withThrottleInterval(1)
                .build(),
            EmptyVarioqubConfigAdapter(),
            context
        )
    }

    override suspend fun fetchConfig(merchantId: String): RemoteConfigData? =
        mutex.withLock {
            // A cache hit returns the stored object without touching the SDK. Later server-side
            // changes are therefore not seen for that merchant while this instance lives.
            val config = merchantConfigs[merchantId]
            if (config != null) return@withLock config
            DebugLogger.debug(TAG, "Download config for merchantID = $merchantId")

            // Clearing first removes the merchant_id and other features left by a previous
            // merchant's fetch before the new values are put.
            clearClientFeatures()
            putClientFeatures(merchantId)

            val requestConfigSuccess = fetchWithRetries()
            if (!requestConfigSuccess) return@withLock null

            // Activation comes before building so that the getters read the values just fetched.
            activateConfig()
            return@withLock buildConfig().also {
                merchantConfigs[merchantId] = it
            }
        }

    /**
     * Makes up to three attempts in a row with no pause and stops at the first success. Fail then
     * succeed gives two calls and true. Three failures give false.
     */
    private suspend fun fetchWithRetries(): Boolean {
        var success = false
        for (i in 0 until 3) { // максимальное количество попыток равно 3
            if (success) { // если ранее была успешная попытка выремя получить конфиг, прерываемся
                break
            }
            // Suspends until the listener resumes it. If the caller is cancelled meanwhile, the
            // coroutine ends with cancellation instead of a result.
            success = suspendCancellableCoroutine { continuation ->
                Varioqub.fetchConfig(
                    FetchCompleteListener(continuation = continuation)
                )
            }
        }
        return success
    }

    /**
     * Sets the features sent with the next fetch: the internal flag as "true" or "false", the SDK
     * version, the host app package and the merchant ID.
     */
    private fun putClientFeatures(merchantId: String) {
        Varioqub.putClientFeature(
            key = "is_internal",
            value = isInternal().toString()
        )
        Varioqub.putClientFeature(
            key = "sdk_version",
            value = "1.3.0"
        )
        Varioqub.putClientFeature(
            key = "host_app_package",
            value = context.applicationContext.packageName,
        )
        Varioqub.putClientFeature(
            key = "merchant_id",
            value = merchantId
        )
    }

    private fun clearClientFeatures() {
        Varioqub.clearClientFeatures()
    }

    /**
     * Bridges the callback API to the continuation: success resumes it with true and error with
     * false. The isActive checks skip a continuation that was already cancelled or resumed, since
     * resuming a second time would throw.
     */
    private class FetchCompleteListener(
        private val continuation: CancellableContinuation<Boolean>
    ) : OnFetchCompleteListener {
        override fun onSuccess() {
            DebugLogger.debug(TAG, "Config fetching success")
            if (continuation.isActive) {
                continuation.resume(true)
            }
        }

        override fun onError(message: String, error: FetchError) {
            DebugLogger.debug(TAG, "Config fetching error ($error) with message: $message")
            if (continuation.isActive) {
                continuation.resume(false)
            }
        }
    }

    private fun activateConfig() {
        Varioqub.activateConfig()
    }

    private fun buildConfig(): RemoteConfigData {
        return RemoteConfigData(
            webViewPaymentData = buildWebViewConfig(),
            featureTogglesData = buildFeatureFlags(),
            bannerData = buildBannerConfig(),
            retriesData = buildRetryPolicy()
        )
    }

    /**
     * Each flag is null when its key is missing or its value is not exactly "true" or "false".
     */
    private fun buildFeatureFlags(): FeatureTogglesData {
        val ubpt = getBoolean(FEATURE_USER_BANK_PAYMENT_TOKENS)
        val trialAndToggle = getBoolean(FEATURE_TRIAL_AND_TOGGLE)
        val splitOrder = getBoolean(FEATURE_USER_DISCOUNT_SPLIT)
        val cashbackV2Enabled = getBoolean(FEATURE_CASHBACK_V2_ENABLED)
        return FeatureTogglesData(
            isUserSbpTokensEnabled = ubpt,
            isSplitDiscountEnabled = splitOrder,
            isTrialToggleFeatureEnabled = trialAndToggle,
            isCashbackV2FeatureEnabled = cashbackV2Enabled
        )
    }

    /**
     * The price goes through parseAmountOrNull only when a string is present. Period and points
     * are null unless the value parses as a Long.
     */
    private fun buildBannerConfig(): BannerData {
        return BannerData(
            bannerTrialPeriod = getLong(BANNER_TRIAL_PERIOD),
            bannerPlusPrice = getString(BANNER_PLUS_PRICE)?.parseAmountOrNull(),
            bannerBonusPoints = getLong(BANNER_BONUS_POINTS),
            bannerWithoutCardCashback = getString(BANNER_WITHOUT_CARD_CASHBACK),
            bannerOtherCashback = getString(BANNER_OTHER_CASHBACK)
        )
    }

    private fun buildRetryPolicy(): RetriesData {
        return RetriesData(
            timeoutMs = getLong(RETRY_POLICY_TIMEOUT_MS),
            retriesCount = getLong(RETRY_POLICY_MAX_RETRIES)?.toInt(),
        )
    }

    private fun buildWebViewConfig(): WebViewPaymentData {
        return WebViewPaymentData(
            forceWebViewPayment = getBoolean(FORCE_WEBVIEW_PAYMENT),
            webViewUserAgent = getString(WEBVIEW_USER_AGENT),
            webViewClientID = getString(WEBVIEW_CLIENT_ID),
            webViewContractVersion = getString(WEBVIEW_CONTRACT_VERSION),
        )
    }

    /**
     * Any Throwable from the SDK lookup yields null, so one bad key never fails the whole build.
     * "30000" gives 30000, while "30s" gives null.
     */
    private fun getLong(key: String): Long? {
        return try {
            Varioqub.getValue(key)?.value?.toLongOrNull()
        } catch (_: Throwable) {
            null
        }
    }

    private fun getString(key: String): String? {
        return try {
            Varioqub.getValue(key)?.value
        } catch (_: Throwable) {
            null
        }
    }

    private fun getBoolean(key: String): Boolean? {
        return try {
            // toBooleanStrictOrNull accepts only lowercase "true" and "false", so "True" or "1"
            // gives null.
            Varioqub.getValue(key)?.value?.toBooleanStrictOrNull()
        } catch (_: Throwable) {
            null
        }
    }

    companion object {
        private const val TAG = "RemoteConfig"

        /**
         * One of these four keys is chosen in init and passed to the settings builder.
         */
        private const val VARIOQUB_API_KEY_INTERNAL_PROD = "appmetrica.<INTERNAL_PROD_APP_ID>"
        private const val VARIOQUB_API_KEY_INTERNAL_TEST = "appmetrica.<INTERNAL_TEST_APP_ID>"
        private const val VARIOQUB_API_KEY_PROD = "appmetrica.<PROD_APP_ID>"
        private const val VARIOQUB_API_KEY_TEST = "appmetrica.<TEST_APP_ID>"

        /**
         * The remaining constants are the key names the typed getters look up through
         * Varioqub.getValue.
         */
        private const val FORCE_WEBVIEW_PAYMENT = "force_webview_payment"
        private const val WEBVIEW_USER_AGENT = "webview_user_agent"
        private const val WEBVIEW_CLIENT_ID = "webview_client_id"
        private const val WEBVIEW_CONTRACT_VERSION = "webview_contract_version"

        private const val FEATURE_USER_BANK_PAYMENT_TOKENS = "user_bank_payment_tokens_enabled"
        private const val FEATURE_USER_DISCOUNT_SPLIT = "feature_user_discount_split"
        private const val FEATURE_TRIAL_AND_TOGGLE = "feature_trial_and_toggle"
        private const val FEATURE_CASHBACK_V2_ENABLED = "feature_cashback_v2_enabled"

        private const val RETRY_POLICY_TIMEOUT_MS = "retry_policy_timeout_ms"
        private const val RETRY_POLICY_MAX_RETRIES = "retry_policy_max_retries"

        private const val BANNER_WITHOUT_CARD_CASHBACK = "banner_without_card_cashback"
        private const val BANNER_BONUS_POINTS = "banner_bonus_points"
        private const val BANNER_PLUS_PRICE = "banner_plus_price"
        private const val BANNER_TRIAL_PERIOD = "banner_trial_period"
        private const val BANNER_OTHER_CASHBACK = "banner_other_cashback"
    }
}
