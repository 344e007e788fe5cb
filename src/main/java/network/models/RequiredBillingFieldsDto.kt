/*
 * Billing contact flags for email, name and phone; a missing key decodes as null.
 */
package network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class RequiredBillingFieldsDto(
    val email: Boolean? = null,
    val name: Boolean? = null,
    val phone: Boolean? = null
)
