/*
 * Wraps a phone string in an inline serializable value class with a fixed serial name.
 */
package network.models.phone

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@JvmInline
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.phone.Phone")
internal value class Phone(val value: String)
