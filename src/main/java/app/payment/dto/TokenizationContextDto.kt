/*
 * Serializable holder of four strings, with the loginId and opId properties stored under the
 * login_id and op_id keys.
 */
package app.payment.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.frontback.TokenizationContextDto")
internal data class TokenizationContextDto(
    val uid: String,
    @SerialName("login_id")
    val loginId: String,
    val op: String,
    @SerialName("op_id")
    val opId: String,
)
