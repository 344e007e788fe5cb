package com.yandex.pay.inapps.core.di.scopes

import javax.inject.Scope

/**
 * Скоуп жизни объектов на уровне Fragment.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class FragmentScope
