package com.yandex.pay.inapps.core.navigation.bottomsheet

import android.os.Parcelable

/**
 * What a bottom sheet hands back to the screen that opened it; it travels in a fragment-result
 * bundle.
 */
interface BottomSheetResult : Parcelable
