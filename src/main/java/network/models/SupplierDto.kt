/*
 * Carries supplier details decoded by kotlinx.serialization.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so any of these keys may be absent from the input.
 */
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.SupplierDto")
data class SupplierDto(
    val inn: String? = null,
    val name: String? = null,
    val phones: List<String>? = null
)
