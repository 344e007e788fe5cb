package com.yandex.pay.inapps.core.network.models.transaction

import oauth.OAuthToken
import transaction2.TransactionId

internal sealed interface PollTransactionParams {

    val transactionId: TransactionId

    data class V1(
        override val transactionId: TransactionId,
        val oAuthToken: OAuthToken,
    ) : PollTransactionParams

    /**
     * Unlike V1, the token may be null, so V2 polling can run without an OAuth token.
     */
    data class V2(
        override val transactionId: TransactionId,
        val oAuthToken: OAuthToken?,
    ) : PollTransactionParams
}
