/*
 * Holds an agent's type code plus optional operation, operator details and phones, referenced from
 * Receipt.
 */
package checkout

data class Agent(
    val agentType: Int,
    val operation: String?,
    val transferOperator: TransferOperator?,
    val paymentsOperator: PaymentsOperator?,
    val phones: List<@JvmSuppressWildcards Any?>?
)
