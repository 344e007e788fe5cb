package network.models

import app.ids3.CardId
import app.ids3.TrustCardId
import app.money.Uid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DTO representing a user's saved card.
 *
 * @property id Identifier of the card. Required.
 * @property uid User's identifier. Required.
 * @property trustCardId Trust card identifier. Optional.
 * @property issuerBank Name of the bank that issued the card. Required.
 * @property last4Digits Last four digits of the card number. Required.
 * @property cardNetwork Payment network of the card. Required.
 * @property allowedAuthMethods List of allowed authentication methods for the card. Required.
 * @property expirationDate Card expiration date details. Required.
 * @property yaBank Optional bank details.
 *
 * @see ExpirationDateDto
 * @see YaBankDto
 */
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.UserCardDto")
data class UserCardDto internal constructor(
    val id: CardId,
    val uid: Uid,
    @SerialName(value = "trust_card_id")
    val trustCardId: TrustCardId? = null,
    @SerialName(value = "issuer_bank")
    val issuerBank: String,
    @SerialName(value = "last4")
    val last4Digits: String,
    @SerialName(value = "card_network")
    val cardNetwork: String,
    @SerialName(value = "allowed_auth_methods")
    val allowedAuthMethods: List<String>,
    @SerialName(value = "expiration_date")
    val expirationDate: ExpirationDate,
    @SerialName(value = "yabank")
    val yaBank: YaBankDto? = null,
)
