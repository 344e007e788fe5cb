/*
 * Callers use execute, and subclasses implement doExecute. execute switches to the dispatcher
 * given at construction with withContext and suspends the caller until doExecute returns there.
 */
package app.usecase

import com.yandex.pay.inapps.core.mvi.usecases.IUseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Юзкейс, исполняющийся на заданном диспатчере.
 */
internal abstract class DispatchedUseCase<P, R>(
    private val dispatcher: CoroutineDispatcher
) : IUseCase<P, R> {

    override suspend fun execute(params: P): R {
        return withContext(dispatcher) {
            doExecute(params)
        }
    }

    protected abstract suspend fun doExecute(params: P): R
}
