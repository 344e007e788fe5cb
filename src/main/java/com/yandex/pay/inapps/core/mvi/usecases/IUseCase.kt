/*
 * Use case contract whose execute suspends and yields one result per call.
 */
package com.yandex.pay.inapps.core.mvi.usecases

interface IUseCase<TParams, TResult> {
    suspend fun execute(params: TParams): TResult
}
