/*
 * Serializable holder of a single optional accepted flag, which is null when the key is absent.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.MinusTrialsDto")
internal data class MinusTrialsDto(
    val accepted: Boolean? = null
)
