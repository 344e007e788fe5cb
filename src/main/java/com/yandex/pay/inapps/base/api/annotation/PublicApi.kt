package com.yandex.pay.inapps.base.api.annotation

/**
 * Marks usually API-related declaration welcome to usage in client code, but still under development
 * and might be a subject of breaking changes.
 */
@RequiresOptIn(message = "This API is experimental. It can be changed in the future without notice.")
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
public annotation class PublicApi
