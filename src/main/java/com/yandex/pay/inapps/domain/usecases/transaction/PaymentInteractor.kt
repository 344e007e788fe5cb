package com.yandex.pay.inapps.domain.usecases.transaction

import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import oauth.OAuthToken
import plans.PlanChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * @suppress
 * Use case to get, from a given URL, the state of a transaction related to a given order.
 */
internal interface PaymentInteractor {

    /**
     * null means the user neither accepted nor declined the trial.
     */
    data class PlusTrial(
        val isToggleAccepted: Boolean?,
    )

    /**
     * These interfaces are not sealed, so a when over Method needs an else branch.
     */
    interface Method {

        interface Sbp : Method {

            /**
             * Authorized variants always carry an OAuth token. Only the ones for saved methods
             * also carry an id.
             */
            data class AuthorizedSbpToken(
                val userSbpTokenId: String,
                val oAuthToken: OAuthToken,
            ) : Sbp

            data class AuthorizedNewSbpToken(
                val oAuthToken: OAuthToken,
            ) : Sbp

            /**
             * Carries no id and no token.
             */
            object EmptySbpToken : Sbp
        }

        interface Card : Method {

            data class AuthorizedCard(
                val userCardId: String,
                val oAuthToken: OAuthToken,
            ) : Card

            data class AuthorizedNewCard(
                val oAuthToken: OAuthToken,
            ) : Card

            object EmptyCard : Card
        }

        interface Split : Method {

            /** A split of the order in parts under the chosen [plan], paid with the user's card. */
            data class AuthorizedSplit(
                val userCardId: String?,
                val oAuthToken: OAuthToken,
                val plan: PlanChange,
            ) : Split
        }
    }
    /**
     * Executes payment.
     * @param userPaymentMethod - SBP, card or split payment method.
     * @param plusTrial - true - if user accepted the `Trial+`, false - declined, null - hasn't done anything.
     */
    fun processPayment(
        userPaymentMethod: Method,
        plusTrial: PlusTrial?,
        paymentUrl: String,
    ): Flow<*>

    /**
     * Current payment state.
     * You can subscribe to this flow, to obtain some data from it.
     */
    val paymentState: StateFlow<TransactionState>

    /**
     * Resets the payment state.
     */
    fun reset()
}
