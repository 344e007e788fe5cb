/*
 * Empty interface with a single non-null type parameter T and no members.
 */
package com.yandex.pay.inapps.core.mvi.usecases.converter

interface UseCaseErrorMapper<T : Any>
