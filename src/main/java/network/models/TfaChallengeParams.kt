/*
 * Carries challenge parameters decoded by kotlinx.serialization and is visible only inside its
 * module.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import network.models.phone.Phone

/**
 * Phone and timeToRetry are nullable but have no defaults, so under default Json settings their
 * keys must still appear, possibly as null.
 */
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.TfaChallengeParams")
internal data class TfaChallengeParams(
    val state: String,
    @SerialName("retry_budget") val retryBudget: Int,
    @SerialName("submit_budget") val submitBudget: Int,
    val phone: Phone?,
    @SerialName("time_to_retry") val timeToRetry: Int?,
)
