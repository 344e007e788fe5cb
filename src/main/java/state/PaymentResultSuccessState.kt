package state

import resources2.ViewState

/**
 * The payment success screen: the paid amount formatted for the locale, and the signed-in user
 * (null while unknown or signed out).
 */
internal data class PaymentResultSuccessState(
    val originalAmount: String?,
    val user: ViewState?,
) {
    companion object {
        fun idle() = PaymentResultSuccessState(originalAmount = null, user = null)
    }
}
