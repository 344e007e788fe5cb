/*
 * Describes a receipt entry for network exchange: only the integer tax value is required, and
 * every other field, including the nested mark quantity, agent and supplier objects, defaults to
 * null.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from incoming JSON, and under the default Json configuration
 * they are also left out of the output while they still hold null.
 */
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.ReceiptDto")
data class ReceiptDto(
    val tax: Int,
    val title: String? = null,
    val excise: String? = null,
    @SerialName("payment_method_type")
    val paymentMethodType: Int? = null,
    @SerialName("payment_subject_type")
    val paymentSubjectType: Int? = null,
    val measure: Int? = null,
    @SerialName("product_code")
    val productCode: String? = null,
    @SerialName("mark_quantity")
    val markQuantity: MarkQuantityDto? = null,
    val agent: AgentDto? = null,
    val supplier: SupplierDto? = null,
)
