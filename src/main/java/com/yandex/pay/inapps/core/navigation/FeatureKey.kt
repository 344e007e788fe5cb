package com.yandex.pay.inapps.core.navigation

import dagger.MapKey
import kotlin.reflect.KClass

/**
 * Аннотация-ключ для связывания feature в Dagger.
 */
@MapKey
@Retention(AnnotationRetention.RUNTIME)
annotation class FeatureKey(val value: KClass<*>)
