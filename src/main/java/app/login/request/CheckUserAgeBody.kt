/*
 * Serializable request body sending a project id and birthday as project_id and dob.
 */
package app.login.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CheckUserAgeBody(
    @SerialName("project_id") val projectId: String,
    @SerialName("dob") val birthday: String
)
