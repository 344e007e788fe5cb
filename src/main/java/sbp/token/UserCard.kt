package sbp.token

import app.ids3.CardId
import app.ids3.TrustCardId
import app.money.Uid
import com.yandex.pay.inapps.base.core.models.cards.UserPaymentMethod

/**
 * A card the user has saved, as the user-cards request returns it.
 */
internal data class UserCard(
    @get:JvmName("getCardId") val id: CardId,
    val uid: Uid,
    val trustCardId: TrustCardId?,
    val allowedAuthMethods: List<AuthMethod>,
    val issuerBank: String,
    val cardNetwork: CardNetwork,
    val last4Digits: String,
    val yaBank: Flags,
) : UserPaymentMethod
