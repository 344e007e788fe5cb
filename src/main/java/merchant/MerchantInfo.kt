package merchant

/**
 * A payment method an order allows or excludes, as the order's rules name it.
 */
enum class MerchantInfo {
    CARD,
    SBP,
    SPLIT,
}
