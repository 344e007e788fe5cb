/*
 * Carries bonus balance figures, a state string and an optional lock reason.
 */
package ru.rustore.sdk.pay.internal

data class BonusesDto(
    val availableBonuses: Int,
    val state: String,
    val lockReason: String?,
    val accrualAmount: Int,
    val withdrawAmount: Int,
    val availableForWithdrawal: Int
)
