/*
 * Screen states: nothing shown yet, or a URL to load together with the web view facade that
 * renders it.
 */
package com.yandex.pay.inapps.base.presentation.features.externallink

import com.yandex.pay.inapps.feature.webview.api.WebViewFacade

internal sealed interface ExternalLinkUiState {
    object Initial : ExternalLinkUiState
    data class OpenUrl(
        val url: String,
        val webviewFacade: WebViewFacade,
    ) : ExternalLinkUiState
}
