package app.network.factories

/**
 * The card-tokenization API's base URL for the session's environment.
 */
class TrustClient(val baseUrl: String)
