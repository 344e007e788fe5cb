/*
 * Generic serializable wrapper that pairs data of type T with a numeric code and a status string.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.Payload")
data class Payload<T>(
    val data: T,
    val code: Int,
    val status: String
)
