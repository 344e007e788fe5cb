/*
 * Request body listing attribute keys, with a nullable publisher project id and user id under
 * snake_case names.
 */
package app.login.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class GetAttributesBody(
    val keys: List<String>,
    @SerialName(value = "publisher_project_id") val publisherProjectId: Int?,
    @SerialName(value = "user_id") val userId: String?
)
