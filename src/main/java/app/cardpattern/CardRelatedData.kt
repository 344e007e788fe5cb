/*
 * Pairs an untyped, nullable param with a CardNetworkPattern.
 */
package app.cardpattern

internal data class CardRelatedData(
    val param: Any?,
    val cardNetworkPattern: CardNetworkPattern,
)
