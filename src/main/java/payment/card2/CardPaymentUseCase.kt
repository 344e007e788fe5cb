/*
 * Wraps a backend use case by delegation and defines what a card payment request carries: card
 * data, an operation context, an optional OAuth token and a required service token.
 */
package payment.card2

import oauth.OAuthToken
import app.trust.models.ServiceToken
import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

internal class CardPaymentUseCase(
    backendUseCase: BackendUseCase<*, *, *, *>
) : DelegatingUseCase(backendUseCase) {

    data class PaymentRequest(val card: Card, val context: Context, val oAuthToken: OAuthToken?, val serviceToken: ServiceToken) {
        /**
         * Expiration year and month are kept as two separate strings rather than one parsed date.
         */
        data class Card(
            val pan: String,
            val yearExpiration: String,
            val monthExpiration: String,
            val cvv: String
        )
        data class Context(
            val uid: String,
            val loginId: String,
            val operationId: String,
            val operation: String
        )
    }

}
