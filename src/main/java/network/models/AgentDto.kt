/*
 * Serializable agent record read from snake_case JSON keys; only agent_type is required, and the
 * other fields default to null when absent.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentDto(
    @SerialName("agent_type")
    val agentType: Int,
    @SerialName("operation")
    val operation: String? = null,
    @SerialName("transfer_operator")
    val transferOperator: TransferOperatorDto? = null,
    @SerialName("payments_operator")
    val paymentsOperator: PaymentsOperatorDto? = null,
    @SerialName("phones")
    val phones: List<String>? = null,
)
