/*
 * Feature contract that lets a host attach an Android Lifecycle to NFC.
 */
package com.yandex.pay.inapps.feature.nfc.api

import androidx.lifecycle.Lifecycle
import com.yandex.pay.inapps.core.di.feature.Feature

interface NfcFeature : Feature {
    fun bindLifecycle(lifecycle: Lifecycle)
}
