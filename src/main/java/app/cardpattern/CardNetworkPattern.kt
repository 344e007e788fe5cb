/*
 * Groups number intervals, valid card lengths, CVV length and space indexes into one immutable
 * pattern value.
 */
package app.cardpattern

internal data class CardNetworkPattern(
    val intervals: List<CardNetworkNumberInterval>,
    val validLengths: List<Int>,
    val cvvLength: Int,
    val spaceIndexes: List<Int>,
)
