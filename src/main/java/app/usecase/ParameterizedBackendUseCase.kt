/*
 * Fills in BackendUseCase's steps for use cases with no input. prepare calls validateParams, and
 * performRequest calls executeWithParams, which by default calls performWork. transform is left
 * for subclasses.
 */
package app.usecase

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers

/**
 * [BackendUseCase] с параметрами типа [Unit], выполняющий [performWork].
 */
internal abstract class ParameterizedBackendUseCase<R, Resp>(dispatchers: CoroutineDispatchers) :
    BackendUseCase<Unit, Unit, Resp, R>(dispatchers = dispatchers) {

    public override fun prepare(params: Unit): Unit = validateParams(params)

    public override suspend fun performRequest(params: Unit): Result<Resp> = executeWithParams(
        params = params
    )

    protected open fun validateParams(params: Unit) = Unit

    /**
     * An override of this hook replaces the call to performWork.
     */
    protected open suspend fun executeWithParams(params: Unit): Result<Resp> = performWork()

    protected abstract suspend fun performWork(): Result<Resp>
}
