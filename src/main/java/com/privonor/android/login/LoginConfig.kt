/*
 * Holds a login project id and a numeric OAuth 2.0 client id. It can be created only through
 * OauthBuilder, whose setters return the builder so calls can be chained.
 */
package com.privonor.android.login

/**
 * The login project and its OAuth 2.0 client.
 */
class LoginConfig private constructor(
    val projectId: String,
    val oauthClientId: Int
) {
    class OauthBuilder {
        private var projectId: String? = null
        private var oauthClientId: Int? = null

        fun setProjectId(projectId: String) = apply { this.projectId = projectId }

        fun setOauthClientId(clientId: Int) = apply { oauthClientId = clientId }

        /**
         * Throws IllegalArgumentException if either value was never set. Setting a value twice
         * keeps the last one.
         */
        fun build(): LoginConfig = LoginConfig(
            requireNotNull(projectId) { "A login project id is required" },
            requireNotNull(oauthClientId) { "An OAuth 2.0 client id is required" }
        )
    }
}
