/*
 * Models one request to start a transaction as a sealed pair of data classes. The base declares
 * every shared field abstract, so code can read them without knowing the variant, and each variant
 * overrides all of them. oAuthToken is the only field declared outside the base. Callers pick a
 * variant with a `when` over the two subclasses, and copy() can change single flags.
 */
package com.yandex.pay.inapps.domain.usecases.transaction.models

import app.ids3.CardId
import app.results.BrowserData
import oauth.OAuthToken

/**
 * What starting a transaction for an order needs: how it is paid and the flags the backend takes.
 * V1 goes to the v1 transactions path and needs the user's token; V2 may run without one.
 */
internal sealed class TransactionParams {
    abstract val orderId: String
    abstract val id: Id
    abstract val browserData: BrowserData
    /**
     * The nullable flags default to null in both variants, which leaves them unset rather than
     * false; isCredlim, isPrepayment and isIframeless default to false instead.
     */
    abstract val minusTrials: Boolean?
    abstract val email: String?
    abstract val splitConstructor: String?
    abstract val isCredlim: Boolean
    abstract val isPrepayment: Boolean
    abstract val isIframeless: Boolean
    abstract val financialOptionsLength: Int?
    abstract val isNewCard: Boolean?
    abstract val isAnonymous: Boolean?
    abstract val paymentMethodType: String?
    abstract val displayedDiscounts: List<String>?
    abstract val isExtendedFlow: Boolean?

    /** The means of payment: a saved card, or an SBP account token. */
    sealed interface Id {
        // The inner values are nullable, so a Card may carry a null cardId and an Sbp a null
        // accountToken; the subtype alone then says which method is meant.
        data class Card(val cardId: CardId?) : Id
        data class Sbp(val accountToken: String?) : Id
    }

    /**
     * Every field after browserData has a default, so callers name only the flags they set, for
     * example TransactionParamsV1(orderId, token, id, browserData, isPrepayment = true).
     */
    data class TransactionParamsV1(
        override val orderId: String,
        val oAuthToken: OAuthToken,
        override val id: Id,
        override val browserData: BrowserData,
        override val minusTrials: Boolean? = null,
        override val email: String? = null,
        override val splitConstructor: String? = null,
        override val isCredlim: Boolean = false,
        override val isPrepayment: Boolean = false,
        override val isIframeless: Boolean = false,
        override val financialOptionsLength: Int? = null,
        override val isNewCard: Boolean? = null,
        override val isAnonymous: Boolean? = null,
        override val paymentMethodType: String? = null,
        override val displayedDiscounts: List<String>? = null,
        override val isExtendedFlow: Boolean? = null,
    ) : TransactionParams()

    /**
     * Fields and defaults match V1 except the nullable oAuthToken; equality compares every field,
     * the token included.
     */
    data class TransactionParamsV2(
        override val orderId: String,
        val oAuthToken: OAuthToken?,
        override val id: Id,
        override val browserData: BrowserData,
        override val minusTrials: Boolean? = null,
        override val email: String? = null,
        override val splitConstructor: String? = null,
        override val isCredlim: Boolean = false,
        override val isPrepayment: Boolean = false,
        override val isIframeless: Boolean = false,
        override val financialOptionsLength: Int? = null,
        override val isNewCard: Boolean? = null,
        override val isAnonymous: Boolean? = null,
        override val paymentMethodType: String? = null,
        override val displayedDiscounts: List<String>? = null,
        override val isExtendedFlow: Boolean? = null,
    ) : TransactionParams()
}
