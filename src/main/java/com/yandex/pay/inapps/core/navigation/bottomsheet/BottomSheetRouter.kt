/*
 * Router that can also deliver a BottomSheetResult or close the sheet.
 */
package com.yandex.pay.inapps.core.navigation.bottomsheet

import com.yandex.pay.inapps.core.navigation.Router

interface BottomSheetRouter : Router {

    fun showResult(result: BottomSheetResult)

    fun closeSheet()
}
