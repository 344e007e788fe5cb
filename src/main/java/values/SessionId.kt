package values

/**
 * The payment session's id, sent with every request and every analytics event. A plain class, so
 * the Dagger graph can bind it.
 */
data class SessionId(val value: String)
