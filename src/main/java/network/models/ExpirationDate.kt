/*
 * Serializable month-and-year pair; its serial name and its toString both use the Dto-suffixed
 * name, not the Kotlin class name.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.ExpirationDateDto")
data class ExpirationDate(
    val month: Int,
    val year: Int,
) {
    override fun toString(): String = "ExpirationDateDto(month=$month, year=$year)"
}
