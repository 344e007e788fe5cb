/*
 * Holds one card number interval as a start string and an optional end string.
 */
package app.cardpattern

internal data class CardNetworkNumberInterval(
    val start: String,
    val end: String?,
)
