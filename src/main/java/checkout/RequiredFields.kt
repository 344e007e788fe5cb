/*
 * Lists billing and shipping fields; both default to empty lists, so callers can omit either.
 */
package checkout

data class RequiredFields(
    val billingFields: List<@JvmSuppressWildcards Any?> = emptyList(),
    val shippingFields: List<@JvmSuppressWildcards Any?> = emptyList(),
)
