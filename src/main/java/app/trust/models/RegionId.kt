/*
 * Wraps an integer region id as a serializable value with a fixed serial name.
 */
package app.trust.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.trust.RegionId")
internal data class RegionId(val value: Int)
