package com.yandex.pay.inapps.presentation.features.paymentflow.tfacodechallenge.contract

/**
 * Dismiss empties the code field; ShowError ends the payment flow.
 */
internal sealed interface CodeChallengeSideEffect {
    object Dismiss : CodeChallengeSideEffect

    object ShowError : CodeChallengeSideEffect
}
