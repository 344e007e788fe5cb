/*
 * Marks classes and functions; retained in binaries, invisible to reflection.
 */
package com.yandex.pay.inapps.core.utils.annotation

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
public annotation class PublicApi
