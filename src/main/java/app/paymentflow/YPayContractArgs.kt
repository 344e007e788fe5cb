/*
 * Bundles the session key, base config, payment data and required feature flags as one immutable
 * value with generated equals and copy.
 */
package app.paymentflow

import com.yandex.pay.inapps.base.api.bolt.PaymentData
import com.yandex.pay.inapps.PaymentSessionKey
import com.yandex.pay.inapps.base.core.models.config.BaseConfig

data class YPayContractArgs(
    val paymentSessionKey: PaymentSessionKey,

    val payConfig: BaseConfig,

    val paymentData: PaymentData,

    val requiredFeatureFlags: Set<*>
)
