/*
 * Response body with a single operation id, read from the operation_id key, and serialized under
 * an explicit serial name rather than the class's own name.
 */
package network.tfa

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import network.operation.OperationId

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.tfacodechallenge.ElvaZoChallengeResponseDto")
internal data class TfaCodeChallengeResponseDto(
    @SerialName("operation_id")
    val operationId: OperationId,
)
