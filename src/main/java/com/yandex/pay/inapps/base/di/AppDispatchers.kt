package com.yandex.pay.inapps.base.di

import android.content.Context
import android.content.Intent
import com.yandex.pay.inapps.base.api.bolt.PaymentData
import com.yandex.pay.inapps.PaymentSessionKey
import com.yandex.pay.inapps.base.core.models.config.BaseConfig
import javax.inject.Inject

/**
 * Builds the Intent that opens the payment screens for one session. The session's key and config
 * travel with the payment data, so the activity can reach its session again; [extras] are added as
 * string extras.
 */
internal class AppDispatchers @Inject constructor(
    private val sessionKey: PaymentSessionKey,
    private val config: BaseConfig,
) {
    fun createIntent(context: Context, paymentData: PaymentData, extras: Map<String, String>): Intent =
        Intent()
            .setClassName(context, PAYMENT_ACTIVITY)
            .putExtra("session_key_extra_key", sessionKey)
            .putExtra("config_extra_key", config)
            .putExtra("payment_data_extra_key", paymentData)
            .apply { extras.forEach { (key, value) -> putExtra(key, value) } }

    private companion object {
        const val PAYMENT_ACTIVITY = "com.yandex.pay.inapps.presentation.main.YPayActivity"
    }
}
