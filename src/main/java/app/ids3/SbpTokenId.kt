/*
 * Wraps an SBP token id string in a serializable inline class with a fixed serial name.
 */
package app.ids3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.cards.SbpTokenId")
@JvmInline
value class SbpTokenId(val value: String)
