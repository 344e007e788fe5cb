/*
 * Per-item receipt data: a required integer tax code, plus optional title, codes, quantities,
 * agent and supplier.
 */
package checkout

data class Receipt(
    val tax: Int,
    val title: String?,
    val excise: String?,
    val paymentMethodType: Int?,
    val paymentSubjectType: Int?,
    val measure: Int?,
    val productCode: String?,
    val markQuantity: MarkQuantity?,
    val agent: Agent?,
    val supplier: Supplier?,
)
