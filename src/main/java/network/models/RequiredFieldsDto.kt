/*
 * Reads the billing_contact and shipping_contact keys into requirement objects; a missing key
 * decodes as null.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RequiredFieldsDto(
    @SerialName("billing_contact") val billingFields: RequiredBillingFieldsDto? = null,
    @SerialName("shipping_contact") val shippingFields: RequiredShippingFieldsDto? = null
)
