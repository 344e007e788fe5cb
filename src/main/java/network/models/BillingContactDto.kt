/*
 * Serializable carrier for one optional email, which decodes to null when the key is absent.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.BillingContactDto")
internal data class BillingContactDto(
    val email: String? = null,
)
