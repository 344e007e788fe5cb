/*
 * Request body that carries a payment URL under the JSON key payment_url.
 */
package app.redirect

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CreateRedirectIdDto(
    @SerialName("payment_url")
    val paymentUrl: String
)
