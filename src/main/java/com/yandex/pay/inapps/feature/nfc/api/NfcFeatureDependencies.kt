/*
 * Lists what the NFC component must receive from outside, such as an Android Context, a metrics
 * reporter, coroutine dispatchers and two routers.
 */
package com.yandex.pay.inapps.feature.nfc.api

import android.content.Context
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetRouter
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import app.features2.MapHolder
import app.factory.viewmodel.MetricaReporter2

/**
 * Used as the Dagger component dependency, so each property here becomes injectable inside the NFC
 * component.
 */
internal interface NfcFeatureDependencies {

    val context: Context

    val metrica: MetricaReporter2

    val nfcSdk: MapHolder

    val dispatchers: CoroutineDispatchers

    val bottomSheetRouter: BottomSheetRouter

    val fullscreenRouter: FullscreenRouter
}
