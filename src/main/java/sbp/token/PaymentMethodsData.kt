package sbp.token

/**
 * The user's saved cards and SBP tokens, in the order the backend lists them.
 */
internal data class PaymentMethodsData(
    val cards: List<UserCard>,
    val sbpTokens: List<UserSbpToken>,
)
