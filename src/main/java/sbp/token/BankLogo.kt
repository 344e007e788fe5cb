package sbp.token

/**
 * A bank's logo URLs: the short one and the round one; either may be missing.
 */
data class BankLogo(
    val shortLogo: String?,
    val circleLogo: String?,
)
