package oauth

/**
 * Wraps the raw token string so it cannot be mixed up with other strings.
 */
@JvmInline
value class OAuthToken(val value: String) {

    /**
     * The companion reads a raw token value for Java callers and lets extensions be declared on OAuthToken.Companion.
     */
    companion object {
        @JvmStatic
        fun requireValue(value: String?): String = requireNotNull(value) { "token value is missing" }
    }
}

fun OAuthToken.Companion.of(value: String): OAuthToken = OAuthToken(value)
