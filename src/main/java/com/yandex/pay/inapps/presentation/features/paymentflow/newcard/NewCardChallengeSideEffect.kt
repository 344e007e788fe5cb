/*
 * One-off events for the new-card screen: closing payment and hiding the keyboard.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.newcard

sealed interface NewCardChallengeSideEffect {
    object Back : NewCardChallengeSideEffect
    object HideKeyboard : NewCardChallengeSideEffect
}
