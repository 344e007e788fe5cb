/*
 * Wraps a Long identifier in an inline value class that is serialized under a fixed name.
 */
package app.money

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.common.Uid")
value class Uid(
    val value: Long,
)
