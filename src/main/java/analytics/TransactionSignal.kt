/*
 * Defines the closed set of transaction analytics events as MetricaEvent subtypes that pass their
 * name and parameter map straight to the overridden base members, all three implementing Signal.
 * The human-readable message is kept as a private property.
 */
package analytics

import app.text.MetricaEvent
import com.yandex.pay.inapps.core.analytics.api.Signal

sealed class TransactionSignal(
    override val name: String,
    override val additionalParams: Map<String, String>,
    private val message: String
) : MetricaEvent() {
    object PaymentTransactionCreating : TransactionSignal(
        "payment_transaction_creating",
        emptyMap(),
        "Создание платежной транзакции"
    ), Signal
    object PaymentTransactionCreationError : TransactionSignal(
        "payment_transaction_creation_error",
        emptyMap(),
        "Ошибка создания транзакции"
    ), Signal
    /**
     * The three strings enter the map verbatim, with no formatting applied.
     */
    data class TransactionStatus(
        private val prevStatus: String,
        private val currentStatus: String,
        private val transactionId: String
    ) :
        TransactionSignal(
            "payment_transaction_status",
            mapOf(
                "prev_status" to prevStatus,
                "current_status" to currentStatus,
                "transaction_id" to transactionId
            ),
            "Статус транзакции"
        ), Signal
}
