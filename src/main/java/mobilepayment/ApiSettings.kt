package mobilepayment

/**
 * The mobile-payment API's base URL for the session's environment.
 */
internal class ApiSettings(val baseUrl: String)
