package sollavia

import com.yandex.pay.inapps.base.presentation.sollavia.SollaViaUiState

/**
 * The description is applied first, then the 3DS UI state.
 */
data class State(
    val description: Description,
    val sollaViaUiState: SollaViaUiState
)
