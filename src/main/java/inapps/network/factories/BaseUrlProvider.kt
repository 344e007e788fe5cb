package inapps.network.factories

/**
 * The pay API's base URL for the session's environment.
 */
internal class BaseUrlProvider(private val baseUrl: String) {
    fun getBaseUrl(): String = baseUrl
}
