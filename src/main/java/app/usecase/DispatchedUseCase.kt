package app.usecase

import com.yandex.pay.inapps.core.mvi.usecases.IUseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Юзкейс, исполняющийся на заданном диспатчере.
 */
internal abstract class DispatchedUseCase(
    private val dispatcher: CoroutineDispatcher
) : IUseCase {

    /**
     * Only doExecute runs on dispatcher, and the caller resumes in its own context afterwards.
     */
    override suspend fun execute(params: Any?): Any? {
        return withContext(dispatcher) {
            doExecute(params)
        }
    }

    protected abstract suspend fun doExecute(params: Any?): Any?
}
