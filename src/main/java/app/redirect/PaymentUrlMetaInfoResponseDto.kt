/*
 * Response that describes a payment URL: order token, merchant, full URL, order and
 * last-transaction statuses, and an optional return URL.
 */
package app.redirect

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The two nullable fields default to null, so their keys may be missing from the JSON.
 */
@Serializable
internal data class PaymentUrlMetaInfoResponseDto(
    @SerialName("order_token")
    val orderToken: String,
    @SerialName("merchant_id")
    val merchantId: String,
    @SerialName("full_payment_url")
    val longUrl: String,
    @SerialName("simplified_status")
    val orderStatus: SimplifiedPaymentStatus,
    @SerialName("simplified_current_status")
    val lastTransactionStatus: SimplifiedPaymentStatus? = null,
    @SerialName("return_url")
    val returnUrl: String? = null
)
