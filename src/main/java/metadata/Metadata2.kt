/*
 * Inline serializable wrapper around one string, serialized under an explicitly fixed serial name.
 */
package metadata

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("com.yandex.pay.inapps.core.network.models.metadata.Metadata")
@Serializable
@JvmInline
internal value class Metadata(
    val value: String
)
