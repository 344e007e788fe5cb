package com.yandex.pay.inapps.core.di.scopes

import javax.inject.Scope

/**
 * Скоуп жизни на уровне одной кнопки оплаты.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ButtonScope
