/*
 * Extends the public auth dependencies with the Android context, metrics, store config and
 * fullscreen router that the implementation uses.
 */
package com.yandex.pay.inapps.feature.auth.impl.api.dependencies

import android.content.Context
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.feature.auth.api.AuthFeatureDependencies
import app.factory.viewmodel.MetricaReporter2

/**
 * AuthFragment casts the host's dependencies to this type and throws ClassCastException if the
 * host does not implement it.
 */
public interface InitAuthDependencies : AuthFeatureDependencies {
    public val metrica: MetricaReporter2
    public val context: Context
    public val storeConfig: StoreConfig
    public val fullscreenRouter: FullscreenRouter
}
