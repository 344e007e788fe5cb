/*
 * Bottom sheet result that is either Selected with an id string or a data-free Cancelled, so a
 * when over it is exhaustive.
 */
package com.yandex.pay.inapps.base.presentation.features.payment.sbp

import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetResult
import kotlinx.parcelize.Parcelize

internal sealed interface SelectedBankIdResult : BottomSheetResult {

    @Parcelize
    data class Selected(val id: String) : SelectedBankIdResult

    @Parcelize
    object Cancelled : SelectedBankIdResult
}
