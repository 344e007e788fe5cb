/*
 * Serializable request body carrying only the code, without the transaction ID.
 */
package payment.tfa

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.tfacodechallenge.prepayment.PrepaymentCheckElvaZoRequestDto")
data class PrepaymentCheckTfaCodeRequestDto(
    val code: String,
)
