package com.yandex.pay.inapps.feature.webview.api

/**
 * Hands out a new [WebViewFacade] for each screen that shows web content.
 */
interface WebViewFacadeProvider {
    suspend fun getFacade(): WebViewFacade
}
