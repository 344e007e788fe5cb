package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Parameters of the AFS challenge.
 *
 * @property url Challenge URL, if any.
 */
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.AfsChallengeParams")
data class AfsChallengeParams(val url: String? = null)
