package plans

/**
 * The split plan the user picked: the constructor id that the transaction is started with.
 */
data class PlanChange(val constructorId: String)
