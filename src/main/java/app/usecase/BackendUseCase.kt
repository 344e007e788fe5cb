package app.usecase

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers

/**
 * Юзкейс, выполняющий запрос на IO-диспатчере и оборачивающий исключения в [Result].
 */
internal abstract class BackendUseCase(
    dispatchers: CoroutineDispatchers
) : DispatchedUseCase(dispatchers.io) {

    /**
     * DispatchedUseCase.execute calls this inside withContext, so run executes on dispatchers.io.
     */
    public override suspend fun doExecute(params: Any?): Any? {
        return run(params)
    }

    /**
     * Exceptions from prepare, performRequest or transform are returned as Result.failure instead
     * of being thrown.
     */
    open suspend fun run(params: Any?): Result<Any?> {
        return try {
            val preparedParams = prepare(params)
            // transform runs only on a successful result, and a failure passes through unchanged.
            performRequest(preparedParams).map { it.transform() }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    protected abstract fun prepare(params: Any?): Any?

    protected abstract suspend fun performRequest(params: Any?): Result<Any?>

    /**
     * Преобразует значение успешного результата запроса.
     */
    protected abstract fun Any?.transform(): Any?
}
