/*
 * Serializable payment URL and discounts version, written under snake_case keys.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetOrderByUrlQueryParamsDto(
    @SerialName("payment_url")
    val paymentUrl: String,
    @SerialName("discounts_version")
    val discountVersion: String,
) {
    /**
     * Sets discounts_version to "v1" when only the URL is given.
     */
    constructor(paymentUrl: String) : this(paymentUrl, "v1")
}
