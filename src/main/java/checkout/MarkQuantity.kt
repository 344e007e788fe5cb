package checkout

/**
 * A marked item's quantity as a fraction, e.g. 1 and 2 for one half.
 */
data class MarkQuantity(
    val numerator: Int,
    val denominator: Int,
)
