/*
 * Extends OneWayConverter with the same non-null F and T and adds no members.
 */
package com.yandex.pay.inapps.core.mvi.usecases.converter

interface Converter<F : Any, T : Any> : OneWayConverter<F, T>
