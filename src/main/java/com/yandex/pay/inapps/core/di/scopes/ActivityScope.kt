package com.yandex.pay.inapps.core.di.scopes

import javax.inject.Scope

/**
 * Скоуп жизни объектов на уровне Activity.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScope
