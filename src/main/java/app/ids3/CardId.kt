package app.ids3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

/**
 * Serialized as the bare string; the serial name stays fixed across package moves.
 */
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.cards.CardId")
@JvmInline
value class CardId(val value: String)

/**
 * The payment method id in its typed form, as the settings DTO stores it.
 */
fun com.yandex.pay.inapps.base.core.models.cards.UserPaymentMethod.Id.toTypedString(): CardId = CardId(value)
