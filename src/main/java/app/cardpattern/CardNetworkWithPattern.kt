/*
 * Pairs a CardNetwork with its CardNetworkPattern as one immutable value.
 */
package app.cardpattern

import sbp.token.CardNetwork

internal data class CardNetworkWithPattern(
    val cardNetwork: CardNetwork,
    val pattern: CardNetworkPattern,
)
