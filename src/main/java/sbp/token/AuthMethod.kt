package sbp.token

/**
 * How a saved card may be charged: by its number alone, or through a network token.
 */
internal enum class AuthMethod {
    PanOnly,
    CloudToken,
}
