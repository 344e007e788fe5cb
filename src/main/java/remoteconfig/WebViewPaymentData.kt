/*
 * Nullable WebView payment settings: a force flag and three string values.
 */
package remoteconfig

data class WebViewPaymentData(
	val forceWebViewPayment: Boolean?,
	val webViewUserAgent: String?,
	val webViewClientID: String?,
	val webViewContractVersion: String?,
)
