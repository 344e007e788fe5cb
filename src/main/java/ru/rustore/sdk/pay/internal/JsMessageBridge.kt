package ru.rustore.sdk.pay.internal

import android.webkit.JavascriptInterface

/**
 * Мост между WebView и нативным кодом.
 * Данный класс добавляется в webView при помощи метода addJavascriptInterface.
 *
 * @property onPostMessageReceive обработчик события, когда нативный код получает сообщение из JS.
 */
internal class JsMessageBridge(val onPostMessageReceive: (String) -> Unit) {

    /**
     * Получение JS. Имя метода так же важно, как и в случае с addJavascriptInterface.
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        // JavaScript calls arrive on a WebView background thread, not the main thread, and the
        // handler runs there too.
        onPostMessageReceive(message)
    }
}
