package com.privonor.android.payments

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.privonor.android.payments.data.AccessToken
import com.privonor.android.payments.ui.ActivityOrientationLock
import com.privonor.android.payments.ui.ActivityPayStation
import com.privonor.android.payments.ui.ActivityType
import com.privonor.android.payments.ui.utils.TrustedWebActivityImageRef
import java.util.concurrent.ConcurrentHashMap

/**
 * Opens the pay station for an access token and reads back how it closed.
 */
class XPayments private constructor() {

    enum class PayStationVersion(val path: String) {
        V3("paystation3"),
        V4("paystation4")
    }

    /**
     * How the pay station closed: paid (COMPLETED), left by the user or cancelled by the page
     * (CANCELLED), or redirected back without a known outcome (UNKNOWN).
     */
    enum class Status {
        COMPLETED,
        CANCELLED,
        UNKNOWN;

        companion object {
            /**
             * The redirect's `status` parameter: "done" is a payment, "canceled"/"cancelled" a
             * cancel, anything else (or none) unknown.
             */
            @JvmStatic
            fun fromRedirectStatus(value: String?): Status = when (value?.lowercase()) {
                "done" -> COMPLETED
                "canceled", "cancelled" -> CANCELLED
                else -> UNKNOWN
            }
        }
    }

    /**
     * Called once the pay station screen closes; [isManually] is true when the user left it.
     */
    fun interface PayStationClosedCallback {
        fun onClosed(isManually: Boolean)
    }

    class Result(val status: Status, val invoiceId: String?) {
        override fun toString(): String = "Result(status=$status invoiceId=$invoiceId)"

        fun toResultIntent(redirect: Uri?): Intent = Intent()
            .putExtra(EXTRA_RESULT_STATUS, status.name)
            .putExtra(EXTRA_RESULT_INVOICE_ID, invoiceId)
            .setData(redirect)

        companion object {
            /**
             * Null when the intent carries no pay-station result.
             */
            @JvmStatic
            fun fromResultIntent(data: Intent?): Result? {
                val status = data?.getStringExtra(EXTRA_RESULT_STATUS) ?: return null
                return Result(Status.valueOf(status), data.getStringExtra(EXTRA_RESULT_INVOICE_ID))
            }
        }
    }

    class IntentBuilder(private val context: Context) {
        private var accessToken: AccessToken? = null
        private var isSandbox = false
        private var version = PayStationVersion.V4
        private var redirectUriScheme = DEFAULT_REDIRECT_SCHEME
        private var redirectUriHost: String? = null
        private var activityType: ActivityType? = null
        private var forceSystemBrowser = false
        private var orientationLock: ActivityOrientationLock? = null
        private var trustedWebActivityImage: TrustedWebActivityImageRef? = null
        private var allowedRedirectCustomParams: List<String> = emptyList()
        private var closedCallback: PayStationClosedCallback? = null

        fun accessToken(token: AccessToken) = apply { accessToken = token }

        fun isSandbox(sandbox: Boolean) = apply { isSandbox = sandbox }

        fun setRedirectUriScheme(scheme: String) = apply { redirectUriScheme = scheme }

        fun setRedirectUriHost(host: String) = apply { redirectUriHost = host }

        fun setActivityType(type: ActivityType?) = apply { activityType = type }

        fun setForceSystemBrowser(force: Boolean) = apply { forceSystemBrowser = force }

        fun setActivityOrientationLock(lock: ActivityOrientationLock?) = apply { orientationLock = lock }

        fun setTrustedWebActivityImage(image: TrustedWebActivityImageRef?) = apply { trustedWebActivityImage = image }

        fun setAllowedRedirectCustomParams(params: List<String>) = apply { allowedRedirectCustomParams = params.toList() }

        fun setPayStationClosedCallback(callback: PayStationClosedCallback?) = apply { closedCallback = callback }

        /**
         * The intent that opens the pay station; start it for a result and read that with
         * [Result.fromResultIntent].
         */
        fun build(): Intent {
            val token = requireNotNull(accessToken) { "An access token is required to open the pay station" }
            val intent = Intent(context, ActivityPayStation::class.java)
                .putExtra(ActivityPayStation.EXTRA_URL, payStationUrl(token, isSandbox, version).toString())
                .putExtra(ActivityPayStation.EXTRA_REDIRECT_SCHEME, redirectUriScheme)
                .putExtra(ActivityPayStation.EXTRA_REDIRECT_HOST, redirectUriHost ?: defaultRedirectHost(context))
                .putExtra(ActivityPayStation.EXTRA_FORCE_SYSTEM_BROWSER, forceSystemBrowser)
                .putStringArrayListExtra(ActivityPayStation.EXTRA_ALLOWED_PARAMS, ArrayList(allowedRedirectCustomParams))
            activityType?.let { intent.putExtra(ActivityPayStation.EXTRA_ACTIVITY_TYPE, it.name) }
            orientationLock?.let { intent.putExtra(ActivityPayStation.EXTRA_ORIENTATION_LOCK, it.name) }
            when (val image = trustedWebActivityImage) {
                is TrustedWebActivityImageRef.DrawableId -> intent.putExtra(ActivityPayStation.EXTRA_TWA_IMAGE_ID, image.id)
                is TrustedWebActivityImageRef.Filepath -> intent.putExtra(ActivityPayStation.EXTRA_TWA_IMAGE_PATH, image.path)
                null -> {}
            }
            closedCallback?.let {
                // One slot per access token: a later builder for the same token replaces it, so
                // builders whose intent is never started hold no callback for long.
                closedCallbacks[token.token] = it
                intent.putExtra(ActivityPayStation.EXTRA_CLOSED_CALLBACK, token.token)
            }
            return intent
        }
    }

    companion object {
        const val DEFAULT_REDIRECT_SCHEME = "app"
        private const val EXTRA_RESULT_STATUS = "com.privonor.android.payments.RESULT_STATUS"
        private const val EXTRA_RESULT_INVOICE_ID = "com.privonor.android.payments.RESULT_INVOICE_ID"
        private const val PRODUCTION_DOMAIN = "secure.privonor.com"
        private const val SANDBOX_DOMAIN = "sandbox-secure.privonor.com"

        @Volatile
        private var customDomainConfig: CustomDomainConfig? = null

        private val closedCallbacks = ConcurrentHashMap<String, PayStationClosedCallback>()

        @JvmStatic
        fun createIntentBuilder(context: Context) = IntentBuilder(context)

        @JvmStatic
        fun setCustomDomainConfig(config: CustomDomainConfig?) {
            customDomainConfig = config
        }

        @JvmStatic
        fun defaultRedirectHost(context: Context) = "xpayment." + context.packageName

        /**
         * The pay station page of [token], on the overridden domain when one is set.
         */
        @JvmStatic
        fun payStationUrl(token: AccessToken, isSandbox: Boolean, version: PayStationVersion): Uri {
            val override = customDomainConfig?.getDomainConfig(version)
            val domain = if (isSandbox) {
                override?.sandboxDomain ?: SANDBOX_DOMAIN
            } else {
                override?.productionDomain ?: PRODUCTION_DOMAIN
            }
            return Uri.Builder()
                .scheme("https")
                .encodedAuthority(domain)
                .appendPath(version.path)
                .appendPath("")
                .appendQueryParameter("access_token", token.token)
                .build()
        }

        /**
         * Takes the callback registered under [key] (once) and calls it.
         */
        internal fun notifyClosed(key: String?, isManually: Boolean) {
            key?.let { closedCallbacks.remove(it) }?.onClosed(isManually)
        }
    }
}
