package auth

/**
 * The login screen's state: it renders nothing, AuthViewModel starts it with an empty value.
 */
internal data class AuthState(val value: String)
