package ru.rustore.sdk.pay.internal

/**
 * **Purpose:** Perform an action on error during payment by card.
 *
 * @param errorHandler Instance of [ErrorLogger] to log errors.
 */
internal class CardPaymentErrorAction(
    private val errorHandler: ErrorLogger
): (Unit) -> Unit {
    /**
     * **Purpose:** Record an error in the log.
     */
    override fun invoke(it: Unit) {
        // Logs a fixed message. The Unit input carries no error details.
        errorHandler.log("Error occurred during payment by card")
    }
}
