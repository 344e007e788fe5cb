/*
 * Typed operation identifier wrapper that serializes as its bare string.
 */
package network.operation

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class OperationId(val value: String)
