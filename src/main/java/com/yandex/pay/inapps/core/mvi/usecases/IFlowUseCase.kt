/*
 * Use case contract that returns a Flow of results for the params without suspending.
 */
package com.yandex.pay.inapps.core.mvi.usecases

import kotlinx.coroutines.flow.Flow

interface IFlowUseCase<TParams, TResult> {
    fun execute(params: TParams): Flow<TResult>
}
