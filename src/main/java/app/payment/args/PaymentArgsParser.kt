/*
 * Reads a payment activity's launch-intent extras and assembles them into YPayContractArgs,
 * returned inside a Result. The session key, config and payment data are required, and a missing
 * one yields a failure carrying the matching PaymentArgsException object. Feature flags are
 * optional and default to an empty set.
 */
package app.payment.args

import androidx.appcompat.app.AppCompatActivity
import app.featureflag.FeatureFlag
import app.paymentflow.YPayContractArgs
import com.yandex.pay.inapps.base.api.bolt.PaymentData
import com.yandex.pay.inapps.PaymentSessionKey
import com.yandex.pay.inapps.base.core.models.config.BaseConfig

class PaymentArgsParser {
    fun parseArguments(activity: AppCompatActivity): Result<YPayContractArgs> {
        // The checks run in this order, so when several extras are absent, only the first is
        // reported; for example, missing both key and config returns MissingSessionKeyException.
        val sessionKey = getSessionKey(activity) ?: return Result.failure(PaymentArgsException.MissingSessionKeyException)
        val config = getConfig(activity) ?: return Result.failure(PaymentArgsException.MissingConfigException)
        val paymentData = getPaymentData(activity) ?: return Result.failure(PaymentArgsException.MissingPaymentDataException)

        val requiredFeatureFlags = getRequiredFeatureFlags(activity)

        val paymentContractArgs = YPayContractArgs(
            paymentSessionKey = sessionKey,
            payConfig = config,
            paymentData = paymentData,
            requiredFeatureFlags = requiredFeatureFlags
        )

        return Result.success(paymentContractArgs)
    }

    private fun getConfig(activity: AppCompatActivity): BaseConfig? =
        activity.intent.getParcelableExtra<BaseConfig?>("config_extra_key")

    private fun getPaymentData(activity: AppCompatActivity): PaymentData? =
        activity.intent.getParcelableExtra<PaymentData?>("payment_data_extra_key")

    /**
     * An absent required_feature_flags extra gives an empty set, and a present string is passed
     * whole to FeatureFlag.parseList.
     */
    private fun getRequiredFeatureFlags(activity: AppCompatActivity): Set<FeatureFlag> =
        activity.intent.getStringExtra("required_feature_flags")?.let { FeatureFlag.parseList(it) } ?: emptySet()

    private fun getSessionKey(activity: AppCompatActivity): PaymentSessionKey? =
        activity.intent.getParcelableExtra<PaymentSessionKey?>("session_key_extra_key")

    /**
     * The errors are singleton objects that extend Throwable directly. Their text lives in
     * errorMessage, not in the Throwable message.
     */
    sealed class PaymentArgsException(val errorMessage: String) : Throwable() {

        object MissingSessionKeyException :
            PaymentArgsException("session key not provided")

        object MissingConfigException :
            PaymentArgsException("config data not provided")

        object MissingPaymentDataException :
            PaymentArgsException("payment data not provided")
    }
}
