/*
 * Decodes operation JSON into its id and raw, unparsed status string.
 */
package network.operation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OperationDto(
	@SerialName("operation_id") val operationId: OperationId,
	@SerialName("status") val status: String,
)
