/*
 * Holds a user's saved checkout defaults; every field is optional, so partial JSON still decodes.
 */
package network.models

import app.ids3.CardId
import contacts.model.ContactId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.UserSettingsDto")
data class UserSettingsDto(
    @SerialName("card_id")
    val cardId: CardId? = null,
    @SerialName("address_id")
    val addressId: String? = null,
    @SerialName("billing_contact_id")
    val billingContactId: ContactId? = null,
    @SerialName("contact_id")
    val shippingContactId: ContactId? = null,
    @SerialName("is_checkout_onboarded")
    val isCheckoutOnboarded: Boolean? = false,
    @SerialName("billing_email")
    val billingEmail: String? = null,
)
