package payment

/**
 * Closes the whole payment flow (the screens call it where back leaves the payment).
 */
internal fun interface FinishHandler {
    fun finish()
}
