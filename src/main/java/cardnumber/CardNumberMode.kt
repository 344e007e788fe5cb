package cardnumber

/**
 * How the card number field shows the number: in full while it is edited, or masked while the
 * expiration date or security code is entered.
 */
enum class CardNumberMode {
    REGULAR,
    MASKED,
}
