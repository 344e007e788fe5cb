package payment.cache

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Данные необработанного платежа для сохранения в SharedPreferences
 */
@Serializable
@SerialName("com.yandex.pay.inapps.prefs.CachedPaymentData")
data class CachedPaymentData(
    @SerialName("payment_url") val paymentUrl: String,
    @SerialName("order_id") val orderId: String
)
