package com.yandex.pay.inapps.core.di.context

import javax.inject.Qualifier

/**
 * Квалификатор для [Context], привязанный к контексту уровня приложения.
 * Используется в DI для явного указания, что требуется именно Application-контекст.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ApplicationContext
