/*
 * Serializable group of four Float values (length, height, width and weight), each required when
 * decoding because none has a default.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.MeasurementsDto")
internal data class MeasurementsDto(
    val length: Float,
    val height: Float,
    val width: Float,
    val weight: Float,
)
