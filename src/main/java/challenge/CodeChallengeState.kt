package challenge

import com.yandex.pay.inapps.presentation.features.paymentflow.tfacodechallenge.contract.RetryState

/**
 * The code challenge screen: the code field, the resend control, the number the code went to and
 * the main button.
 */
internal data class CodeChallengeState(
    val codeInputState: CodeInputState,
    val retryState: RetryState,
    val userNumber: String?,
    val mainButtonState: MainButtonState,
) {
    companion object {
        fun initial() = CodeChallengeState(
            codeInputState = CodeInputState.NORMAL,
            retryState = RetryState.Idle,
            userNumber = null,
            mainButtonState = MainButtonState.HIDDEN,
        )
    }
}

internal enum class CodeInputState { NORMAL, LOADING, ERROR, SUCCESS }

internal enum class MainButtonState { HIDDEN, RETURN }
