package nfc2

/**
 * Holds a card number and an expiry date as plain strings. As a data class, two instances with
 * equal fields compare equal.
 */
internal data class CardData(val cardNumber: String, val expireDate: String)
