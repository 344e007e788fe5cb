package values

/**
 * The payment session's id, sent with every request and every analytics event.
 */
@JvmInline
value class SessionId(val value: String)
