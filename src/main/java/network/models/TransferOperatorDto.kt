/*
 * Serializable model whose inn, name, address and phones list are all optional, and each absent
 * key decodes to null.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.TransferOperatorDto")
data class TransferOperatorDto(
    val inn: String? = null,
    val name: String? = null,
    val address: String? = null,
    val phones: List<String>? = null
)
