package app.webview2

/**
 * Конфиг WebView оплаты.
 *
 * @property forceWebViewPayment Принудительное использование WebView оплаты
 * @property webViewUserAgent User-agent для WebView
 * @property webViewClientID Client ID для WebView конфигурации
 * @property webViewContractVersion Версия контракта для WebView конфигурации
 */
data class WebViewPaymentConfig(
    val forceWebViewPayment: Boolean,
    val webViewUserAgent: String,
    val webViewClientID: String,
    val webViewContractVersion: String,
)
