/*
 * Holds a cookie value together with a URL, compared by value.
 */
package app.webview

data class WebViewCookie(val url: String, val value: String)
