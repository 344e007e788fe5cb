package com.yandex.pay.inapps.feature.webview.api

/**
 * Hands out a fresh web view for a screen that shows a page.
 */
interface WebViewFacadeProvider {
    fun getFacade(): WebViewFacade
}
