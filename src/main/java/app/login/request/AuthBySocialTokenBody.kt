/*
 * Request body for logging in with a social access token; only the token is required, and null
 * secret or openid values are allowed.
 */
package app.login.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.privonor.lib_login.entity.request.AuthBySocialTokenBody")
data class AuthBySocialTokenBody(
    @SerialName("access_token") val accessToken: String,
    @SerialName("access_token_secret") val accessTokenSecret: String?,
    @SerialName("openid") val openId: String?
)
