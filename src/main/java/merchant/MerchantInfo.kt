package merchant

import kotlinx.serialization.Serializable

/**
 * A payment method an order allows or excludes, as the order's rules name it.
 */
@Serializable
enum class MerchantInfo {
    CARD,
    SBP,
    SPLIT,
}
