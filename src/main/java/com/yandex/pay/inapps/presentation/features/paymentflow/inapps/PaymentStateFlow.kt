/*
 * Passes on only the NewSbpTokenRequest values from the wrapped TransactionState flow and drops
 * all others. Each collect call collects the wrapped flow again.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.inapps

import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PaymentStateFlow(
    private val flow: Flow<TransactionState>,
) : Flow<TransactionState.NewSbpTokenRequest> {

    override suspend fun collect(collector: FlowCollector<TransactionState.NewSbpTokenRequest>) {
        flow.collect { transactionState ->
            if (transactionState is TransactionState.NewSbpTokenRequest) {
                collector.emit(transactionState)
            }
        }
    }
}
