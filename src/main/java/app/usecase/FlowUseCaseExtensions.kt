/*
 * Lets a flow use case whose parameter is Unit be read directly as a flow.
 */
package app.usecase

import com.yandex.pay.inapps.core.mvi.usecases.IFlowUseCase
import kotlinx.coroutines.flow.Flow

internal fun <R> IFlowUseCase<Unit, R>.asFlow(): Flow<R> = execute(Unit)
