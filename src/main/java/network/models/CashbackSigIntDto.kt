/*
 * Serializable wrapper carrying the minus-trial data found under the "minus_trial" JSON key.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CashbackSigIntDto(
    @SerialName("minus_trial")
    val minusTrials: MinusTrialsDto,
)
