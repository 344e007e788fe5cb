/*
 * Wraps a card number string as a serializable inline value under a fixed serial name.
 */
package payment.card

import kotlin.jvm.JvmInline
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.base.presentation.views.cardbinding.contract.CardNumber")
@JvmInline value class CardNumber(val value: String)
