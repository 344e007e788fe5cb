/*
 * Keeps an item's count as text, with optional available amount and label.
 */
package checkout

data class CartItemQuantity(
    val count: String,
    val available: String?,
    val label: String?,
)
