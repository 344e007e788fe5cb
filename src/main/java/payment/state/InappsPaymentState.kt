/*
 * Immutable snapshot of everything the in-app payment screen renders: cart container, title
 * amount, license text, avatar, login popup, pay button and payment-method carousel. As a data
 * class it is updated through copy with changed fields, and equality compares every field.
 */
package payment.state

import com.yandex.pay.inapps.core.widgets.view.carousel.PaymentMethodCarouselView
import mainButton.MainButtonViewState
import resources2.ViewState

internal data class InappsPaymentState(
    val containerCartText: String,
    val isAgreementWithOfferRequired: Boolean,
    val isContainerCartEnabled: Boolean,
    val isContainerCartVisible: Boolean,
    val isLicenseTextEnabled: Boolean,
    val isLoginPopupVisible: Boolean,
    val isLogoAppEnabled: Boolean,
    val isTitleAmountEnabled: Boolean,
    val isUserAvatarVisible: Boolean,
    val licenseText: CharSequence,
    val payButtonState: MainButtonViewState,
    val titleAmount: String,
    val userAvatarStateView: ViewState?,
    val userPaymentMethodsCarouselState: PaymentMethodCarouselView.State,
) {
    companion object {
        /**
         * Starting state: empty texts, cart, avatar and login popup hidden, logo, title and
         * license enabled, and no offer agreement required. The nested button, avatar and carousel
         * states come from their own factories.
         */
        fun createDefault(): InappsPaymentState {
            return InappsPaymentState(
                containerCartText = "",
                isAgreementWithOfferRequired = false,
                isContainerCartEnabled = true,
                isContainerCartVisible = false,
                isLicenseTextEnabled = true,
                isLoginPopupVisible = false,
                isLogoAppEnabled = true,
                isTitleAmountEnabled = true,
                isUserAvatarVisible = false,
                licenseText = "",
                payButtonState = MainButtonViewState.createDefault(),
                titleAmount = "",
                userAvatarStateView = ViewState.createDefault(),
                userPaymentMethodsCarouselState = PaymentMethodCarouselView.State.empty()
            )
        }
    }
}
