package challenge

import com.yandex.pay.inapps.base.presentation.views.cardbinding.CardInputViewV2
import mainButton.MainButtonViewState

/**
 * The new-card screen: the card form, the main button, whether the form takes input, and the
 * save-card choice with whether it is offered at all.
 */
internal data class NewCardChallengeState(
    val cardInput: CardInputViewV2.State,
    val button: MainButtonViewState,
    val isFormEnabled: Boolean,
    val isCardBindChecked: Boolean,
    val isCardBindingAvailable: Boolean,
) {
    companion object {
        fun initial() = NewCardChallengeState(
            cardInput = CardInputViewV2.State.initial(),
            button = MainButtonViewState.createDefault(),
            isFormEnabled = true,
            isCardBindChecked = false,
            isCardBindingAvailable = false,
        )
    }
}
