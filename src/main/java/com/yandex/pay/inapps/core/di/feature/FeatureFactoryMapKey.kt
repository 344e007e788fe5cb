package com.yandex.pay.inapps.core.di.feature

import dagger.MapKey

/**
 * MapKey для привязки фабрик фич в Dagger.
 */
@MapKey
annotation class FeatureFactoryMapKey
