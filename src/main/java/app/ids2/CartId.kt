/*
 * Serializable inline String wrapper with a fixed serial name, plus an empty companion that
 * extension functions can attach to.
 */
package app.ids2

import kotlin.jvm.JvmInline
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.renderdetails.CartId")
@JvmInline
value class CartId(val value: String) {
    companion object {}
}
