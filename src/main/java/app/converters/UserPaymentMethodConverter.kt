/*
 * Converts PaymentSettings to UserSettingsDto and back, copying address, contact, onboarding and
 * billing email fields as they are; only the card id changes form.
 */
package app.converters

import javax.inject.Inject
import app.ids3.toTypedString
import app.settings.PaymentSettings
import com.yandex.pay.inapps.base.core.models.cards.UserPaymentMethod
import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter
import network.models.UserSettingsDto

internal class UserPaymentMethodConverter @Inject constructor() : Converter<PaymentSettings, UserSettingsDto> {

    /**
     * The card id is written with toTypedString(), and a null card id stays null.
     */
    fun convert(from: PaymentSettings): UserSettingsDto {
        return UserSettingsDto(
            cardId = from.cardId?.toTypedString(),
            addressId = from.addressId,
            billingContactId = from.billingContactId,
            shippingContactId = from.shippingContactId,
            isCheckoutOnboarded = from.checkoutOnboarded,
            billingEmail = from.billingEmail
        )
    }

    /**
     * Rebuilds the card id as UserPaymentMethod.Id from the DTO id's value; a null card id stays
     * null and every other field is copied back one to one.
     */
    fun convertBack(from: UserSettingsDto): PaymentSettings {
        return PaymentSettings(
            cardId = from.cardId?.let { UserPaymentMethod.Id(it.value) },
            addressId = from.addressId,
            shippingContactId = from.shippingContactId,
            billingContactId = from.billingContactId,
            checkoutOnboarded = from.isCheckoutOnboarded,
            billingEmail = from.billingEmail
        )
    }
}
