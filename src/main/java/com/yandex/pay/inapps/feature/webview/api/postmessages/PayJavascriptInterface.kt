package com.yandex.pay.inapps.feature.webview.api.postmessages

/**
 * An object a web page reaches from JavaScript under [interfaceName].
 */
interface PayJavascriptInterface {
    val interfaceName: String
}
