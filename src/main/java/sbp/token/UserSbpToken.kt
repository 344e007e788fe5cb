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
    public value class Id(
        public val value: String
    )

    @JvmInline
    public value class MemberId(
        public val memberId: String
    )

    /**
     * Bank name is held in both English and Russian.
     */
    /** Reads a token id as the backend sends it. */
    public object BillingContactSerializer {
        public fun convert(value: String): Id = Id(value)
    }

    /** Reads a bank's SBP member id as the backend sends it. */
    public object MemberIdSerializer {
        public fun convert(value: String): MemberId = MemberId(value)
    }

    public data class BankName(
        public val en: String,
        public val ru: String
    )
}
