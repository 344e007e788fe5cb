package com.yandex.pay.inapps.base.api.annotation

/**
 * Marks base API declarations meant for internal development; using them requires an explicit opt-in.
 */
@RequiresOptIn(
    message = "This API is scoped only for Acme Wallet development and might break without any prior notice. Please avoid using it.",
    level = RequiresOptIn.Level.ERROR
)
/**
 * ERROR level makes any use without an explicit opt-in fail compilation instead of only warning.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
public annotation class BaseApi
