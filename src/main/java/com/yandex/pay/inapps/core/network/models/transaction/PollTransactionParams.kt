package com.yandex.pay.inapps.core.network.models.transaction

import oauth.OAuthToken
import transaction2.TransactionId

internal sealed interface PollTransactionParams {

    val transactionId: TransactionId

    data class PollParamsV1(
        override val transactionId: TransactionId,
        val oAuthToken: OAuthToken,
    ) : PollTransactionParams

    /**
     * Unlike PollParamsV1, the token may be null, so V2 polling can run without an OAuth token.
     */
    data class PollParamsV2(
        override val transactionId: TransactionId,
        val oAuthToken: OAuthToken?,
    ) : PollTransactionParams
}
