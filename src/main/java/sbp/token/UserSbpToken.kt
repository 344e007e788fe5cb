package sbp.token

import com.yandex.pay.inapps.base.core.models.cards.UserPaymentMethod

/**
 * bankLogo is nullable, so a token may come without a logo.
 */
public data class UserSbpToken(
    public val id: Id,
    public val name: String,
    public val memberId: MemberId,
    public val bankName: BankName,
    public val issuerBank: String,
    public val bankLogo: BankLogo?
) : UserPaymentMethod {

    @JvmInline
    public value class Id private constructor(
        public val value: String
    )

    @JvmInline
    public value class MemberId private constructor(
        public val memberId: String
    )

    /**
     * Bank name is held in both English and Russian.
     */
    public data class BankName(
        public val en: String,
        public val ru: String
    )
}
