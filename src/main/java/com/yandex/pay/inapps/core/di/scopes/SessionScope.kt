package com.yandex.pay.inapps.core.di.scopes

import javax.inject.Scope

/**
 * Скоуп жизни в пределах одной сессии
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class SessionScope
