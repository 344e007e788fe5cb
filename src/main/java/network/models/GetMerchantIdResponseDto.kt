package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response with the merchant ID, the full payment URL and the order token.
 */
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.GetMerchantIdResponseDto")
data class GetMerchantIdResponseDto(
    @SerialName(value = "merchant_id")
    val merchantId: String,
    @SerialName(value = "full_payment_url")
    val fullPaymentUrl: String,
    @SerialName(value = "order_token")
    val orderToken: String,
)
