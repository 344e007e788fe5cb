/*
 * Screen state for 3DS confirmation: Idle carries no data, while Open3DS carries the challenge URL
 * with extra headers, cookies and JavaScript interface names.
 */
package com.yandex.pay.inapps.base.presentation.sollavia

sealed interface Confirm3dsUiState {
    object Idle : Confirm3dsUiState
    data class Open3DS(
        val challengeUrl: String,
        val additionalHttpHeaders: Map<String, String>,
        val additionalCookies: List<String>,
        val postMessageJavascriptInterfaces: List<String>,
    ) : Confirm3dsUiState
}
