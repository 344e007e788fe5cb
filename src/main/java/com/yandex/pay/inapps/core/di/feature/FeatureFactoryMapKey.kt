package com.yandex.pay.inapps.core.di.feature

import dagger.MapKey
import kotlin.reflect.KClass

/**
 * MapKey для привязки фабрик фич в Dagger.
 */
@MapKey
annotation class FeatureFactoryMapKey(val value: KClass<*>)
