package com.yandex.pay.inapps.base.presentation.navigation.bottomsheet.extensions

import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetResult

/**
 * A screen inside the bottom sheet that has a result to publish when the sheet closes; null
 * publishes nothing.
 */
interface BottomSheetResultSetter<T : BottomSheetResult> {
    val result: T?
}
