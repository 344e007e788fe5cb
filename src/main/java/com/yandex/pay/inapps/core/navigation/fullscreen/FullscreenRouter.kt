/*
 * Router that can also finish with a Parcelable result.
 */
package com.yandex.pay.inapps.core.navigation.fullscreen

import android.os.Parcelable
import com.yandex.pay.inapps.core.navigation.Router

interface FullscreenRouter : Router {

    fun finishWithResult(result: Parcelable)
}
