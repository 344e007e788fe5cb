package com.yandex.pay.inapps.core.di.scopes

import javax.inject.Scope

/**
 * Скоуп жизни на уровне всего приложения.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class AppScope
