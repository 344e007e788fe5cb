package com.yandex.pay.inapps.core.navigation

import dagger.MapKey

/**
 * Аннотация-ключ для связывания feature в Dagger.
 */
@MapKey
@Retention(AnnotationRetention.RUNTIME)
annotation class FeatureKey
