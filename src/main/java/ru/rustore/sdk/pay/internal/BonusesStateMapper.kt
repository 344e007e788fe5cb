/*
 * Turns a bonuses DTO into a BonusesState by matching its state string without regard to case; a
 * null DTO or an unrecognized state gives None. Both locked states require a lock reason that
 * names a BonusesLockReason constant. A missing or unknown reason is logged and rethrown, so
 * mapping a locked DTO can throw.
 */
package ru.rustore.sdk.pay.internal

class BonusesStateMapper(val logger: Logger) {

    fun mapBonusState(bonuses: BonusesDto?): BonusesState {
        if (bonuses == null) {
            return BonusesState.None
        }

        val available = bonuses.availableBonuses
        val withdraw = bonuses.withdrawAmount
        val accrual = bonuses.accrualAmount

        // uppercase makes the match case-insensitive, so "withdrawal" maps to Withdrawal; only the
        // Accrual case takes availableForWithdrawal instead of withdrawAmount.
        return when (bonuses.state.uppercase()) {
            "ACCRUAL_LOCKED" -> BonusesState.AccrualLocked(
                availableBonuses = available,
                withdrawAmount = withdraw,
                accrualAmount = accrual,
                lockReason = parseLockReason(bonuses),
            )

            "WITHDRAWAL_LOCKED" -> BonusesState.WithdrawalLocked(
                availableBonuses = available,
                withdrawAmount = withdraw,
                accrualAmount = accrual,
                lockReason = parseLockReason(bonuses),
            )

            "ACCRUAL" -> BonusesState.Accrual(
                availableBonuses = available,
                availableForWithdrawal = bonuses.availableForWithdrawal,
                accrualAmount = accrual,
            )

            "WITHDRAWAL" -> BonusesState.Withdrawal(
                availableBonuses = available,
                withdrawAmount = withdraw,
                accrualAmount = accrual,
            )

            else -> BonusesState.None
        }
    }

    /**
     * Example: state ACCRUAL_LOCKED with lockReason null, or with a name that valueOf rejects,
     * fails inside runCatching, is logged, then is rethrown as IllegalStateException with the
     * original as its cause.
     */
    fun parseLockReason(bonuses: BonusesDto): BonusesLockReason {
        return runCatching {
            val rawReason = bonuses.lockReason ?: throw IllegalArgumentException(
                "Bonuses lockReason is required for locked state: ${bonuses.state}"
            )
            BonusesLockReason.valueOf(rawReason.uppercase())
        }.getOrElse { error ->
            logger.delegate.error(error)
            throw IllegalStateException(
                "Failed to map bonuses lockReason for state: ${bonuses.state}",
                error
            )
        }
    }
}
