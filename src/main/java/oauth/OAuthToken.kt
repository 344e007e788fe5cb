package oauth

/**
 * Wraps the raw token string so it cannot be mixed up with other strings.
 */
@JvmInline
value class OAuthToken(val value: String) {

    /**
     * Empty companion lets extensions be declared on OAuthToken.Companion.
     */
    companion object
}

fun OAuthToken.Companion.of(value: String): OAuthToken = OAuthToken(value)
