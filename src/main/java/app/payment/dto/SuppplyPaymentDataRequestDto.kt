/*
 * Serializable request that pairs a purchase token with NewCard payment data under the
 * payment_method_data key; each property maps to a snake_case key.
 */
package app.payment.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.frontback.SuppplyPaymentDataRequestDto")
internal data class SuppplyPaymentDataRequestDto(
    @SerialName("purchase_token")
    val purchaseToken: String,
    @SerialName("payment_method_data")
    val paymentMethodData: NewCard,
) {
    /**
     * The Boolean isBindCard property is stored under the bind_card key, and its serial name is
     * fixed like the outer class's.
     */
    @Serializable
    @SerialName("com.yandex.pay.inapps.core.network.models.frontback.SuppplyPaymentDataRequestDto.NewCard")
    internal data class NewCard(
        val method: String,
        @SerialName("data_token")
        val dataToken: String,
        @SerialName("cvn_token")
        val cvnToken: String,
        @SerialName("bind_card")
        val isBindCard: Boolean
    )
}
