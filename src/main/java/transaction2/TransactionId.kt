/*
 * Wraps a transaction identifier string in an inline value class, serialized under a fixed serial
 * name.
 */
package transaction2

import kotlin.jvm.JvmInline
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.transaction.TransactionId")
public value class TransactionId(
    public val value: String,
)
