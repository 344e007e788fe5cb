/*
 * Three payment outcomes, decoded from JSON by their constant names.
 */
package app.redirect

import kotlinx.serialization.Serializable

@Serializable
internal enum class SimplifiedPaymentStatus {
    PENDING, SUCCESS, FAILED
}
