package paymentdata

import app.ids3.PurchaseToken
import app.trust.models.ServiceToken
import tokenization.TokenizeResult

/**
 * Supplies a tokenized card for a purchase, and whether to save the card.
 */
internal data class PaymentDataRequest(
    val paymentCard: TokenizeResult,
    val bindCard: Boolean,
    val serviceToken: ServiceToken,
    val token: String?,
    val purchaseToken: PurchaseToken,
    val uid: String,
)
