/*
 * Contract that exposes a MapHolder through a single argument-free getStore call.
 */
package com.yandex.pay.inapps.core.di.feature

import app.features2.MapHolder

interface FeaturesComponentsStoreProvider {
    fun getStore(): MapHolder
}
