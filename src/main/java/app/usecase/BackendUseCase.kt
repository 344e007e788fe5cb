/*
 * Runs a backend call in three steps on the IO dispatcher. prepare turns params into a request,
 * performRequest sends it, and transform maps a successful response. execute reaches run through
 * doExecute.
 */
package app.usecase

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers

/**
 * Юзкейс, выполняющий запрос на IO-диспатчере и оборачивающий исключения в [Result].
 */
internal abstract class BackendUseCase<P, Req, Resp, R>(
    dispatchers: CoroutineDispatchers
) : DispatchedUseCase<P, Result<R>>(dispatchers.io) {

    public override suspend fun doExecute(params: P): Result<R> {
        return run(params)
    }

    open suspend fun run(params: P): Result<R> {
        // If prepare, performRequest or transform throws, the exception becomes Result.failure. A
        // failure returned by performRequest passes through unchanged, because map only transforms
        // a success.
        return try {
            val preparedParams = prepare(params)
            performRequest(preparedParams).map { transform(it) }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    protected abstract fun prepare(params: P): Req

    protected abstract suspend fun performRequest(params: Req): Result<Resp>

    /**
     * Преобразует значение успешного результата запроса.
     */
    protected abstract fun transform(response: Resp): R
}
