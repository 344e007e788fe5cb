package app.usecase

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers

/**
 * [BackendUseCase] с параметрами типа [Unit], выполняющий [performWork].
 */
internal abstract class ParameterizedBackendUseCase(dispatchers: CoroutineDispatchers) :
    BackendUseCase(dispatchers = dispatchers) {

    /**
     * Any value other than Unit, null included, makes the cast throw, which BackendUseCase.run
     * returns as Result.failure.
     */
    public override fun prepare(params: Any?): Unit = validateParams(params as Unit)

    /**
     * prepare returns Unit, so this cast holds when called from run.
     */
    public override suspend fun performRequest(params: Any?): Result<Any?> = executeWithParams(
        params = params as Unit
    )

    protected open fun validateParams(params: Unit) = Unit

    protected open suspend fun executeWithParams(params: Unit): Result<Any?> = performWork()

    protected abstract suspend fun performWork(): Result<Any?>
}
