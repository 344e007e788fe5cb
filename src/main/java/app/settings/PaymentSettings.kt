package app.settings

import com.yandex.pay.inapps.base.core.models.cards.UserPaymentMethod
import contacts.model.ContactId

/**
 * The user's saved payment choices: default card, address, contacts, onboarding and receipt e-mail.
 */
data class PaymentSettings(
    val cardId: UserPaymentMethod.Id?,
    val addressId: String?,
    val shippingContactId: ContactId?,
    val billingContactId: ContactId?,
    val checkoutOnboarded: Boolean?,
    val billingEmail: String?,
)
