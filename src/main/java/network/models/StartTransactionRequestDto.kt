/*
 * Models the serializable request body for starting a transaction, binding each Kotlin property to
 * a snake_case JSON key through kotlinx.serialization. A card id and an SBP token id both sit in
 * the body as nullable fields, next to browser data, a challenge return path and several
 * payment-mode flags.
 */
package network.models

import app.ids3.CardId
import app.ids3.SbpTokenId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only cashbackSigIntent, creditLengthInMonths and billingContact default to null; every other
 * nullable property must still be passed explicitly at construction.
 */
@Serializable
internal data class StartTransactionRequestDto(
    @SerialName("card_id") val cardId: CardId?,
    @SerialName("sbp_token_id") val sbpTokenId: SbpTokenId?,
    @SerialName("browser_data") val browserDataDto: BrowserDataDto,
    @SerialName("challenge_return_path") val challengeReturnPath: String,
    @SerialName("cashback_signup_intents") val cashbackSigIntent: CashbackSigIntDto? = null,
    @SerialName("split_constructor") val splitConstructor: String?,
    @SerialName("is_credlim") val isCredlim: Boolean,
    @SerialName("is_prepayment") val isPrepayment: Boolean,
    @SerialName("is_iframeless") val isIFrameless: Boolean,
    @SerialName("credit_length_in_months") val creditLengthInMonths: Int? = null,
    @SerialName("billing_contact") val billingContact: BillingContactDto? = null,
    @SerialName("is_new_card") val isNewCardPayment: Boolean?,
    @SerialName("is_anonymous") val isAnonymousPayment: Boolean?,
    @SerialName("payment_method_type") val paymentMethodType: String?,
    @SerialName("displayed_discounts") val displayedDiscounts: List<String>?,
    @SerialName("with_agreement") val withAgreement: Boolean?
)
