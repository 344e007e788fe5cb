/*
 * Wraps an order id String as a serializable inline value class, usually held unboxed as the
 * String itself.
 */
package app.checkout

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
public value class CheckoutOrderId(public val value: String)
