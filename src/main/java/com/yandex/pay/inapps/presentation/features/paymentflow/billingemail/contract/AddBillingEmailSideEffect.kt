package com.yandex.pay.inapps.presentation.features.paymentflow.billingemail.contract

/**
 * How the billing e-mail screen was left: with an entered address or cancelled.
 */
internal sealed interface AddBillingEmailSideEffect {
    data class Selected(val email: String) : AddBillingEmailSideEffect

    object Cancelled : AddBillingEmailSideEffect
}
