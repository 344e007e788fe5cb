/*
 * Holds the onboarding screen's single state, which carries no data.
 */
package com.yandex.pay.inapps.presentation.features.onboarding

internal sealed interface LoginOnBoardingUiState {

    object Initial : LoginOnBoardingUiState
}
