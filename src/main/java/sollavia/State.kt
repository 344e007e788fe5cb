/*
 * Screen state pairing the header description with the 3DS web view state.
 */
package sollavia

import com.yandex.pay.inapps.base.presentation.sollavia.Confirm3dsUiState

data class State(
    val description: Description,
    val confirm3dsUiState: Confirm3dsUiState
)
