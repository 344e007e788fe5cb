package banks

import sbp.token.BankLogo
import sbp.token.UserSbpToken

/**
 * A bank that takes fast payments, as the bank list names it, with its logo URL (null when the
 * logo list has none for it). The bank selection screen lists these and posts the chosen one back
 * to the transaction.
 */
internal data class DiscountModels(
    val item: DiscountItemModel,
    val token: UrlCodec?,
) {
    data class DiscountItemModel(
        val memberName: TextCodec,
        val isTokenSubscribeSupported: Boolean,
        val memberNameRus: String,
        val urlTemplate: String,
        val issuerBank: String,
        val packageName: TypeCodec,
        val memberId: UrlCodec,
    ) {
        val id: String get() = memberId.value
        val nameEn: String get() = memberName.value
        val nameRu: String get() = memberNameRus
    }

    /** A bank's name as the list sends it; also the member ids of the popular banks. */
    @JvmInline
    value class TextCodec(val value: String)

    /** The bank app's package name, when the list names one. */
    @JvmInline
    value class TypeCodec(val value: String?)

    /** A bank's member id; also the logo URL. */
    @JvmInline
    value class UrlCodec(val value: String)

    /** The chosen bank as the payment method of the transaction's success and error states. */
    fun mapToRequest(): UserSbpToken = UserSbpToken(
        id = UserSbpToken.Id(item.id),
        name = item.nameRu,
        memberId = UserSbpToken.MemberId(item.id),
        bankName = UserSbpToken.BankName(item.nameEn, item.nameRu),
        issuerBank = item.issuerBank,
        bankLogo = token?.let { BankLogo(it.value, it.value) },
    )
}

/** The bank list: every bank, and the member ids of the popular ones. */
internal data class DiscountsResult(
    val banks: List<DiscountModels.DiscountItemModel>,
    val popularBanks: List<DiscountModels.TextCodec>,
)
