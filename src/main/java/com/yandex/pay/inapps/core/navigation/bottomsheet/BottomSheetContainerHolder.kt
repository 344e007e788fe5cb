/*
 * Gives the sheet's container view, sheet view and resources to fragments that find this holder
 * among their ancestors.
 */
package com.yandex.pay.inapps.core.navigation.bottomsheet

import android.content.res.Resources
import android.view.View

interface BottomSheetContainerHolder {
    val sheetContainer: View
    val sheetView: View
    val sheetResources: Resources
}
