package app.usecase

import com.yandex.pay.inapps.core.mvi.usecases.IUseCase

/**
 * Юзкейс, делегирующий выполнение в [BackendUseCase].
 */
internal abstract class DelegatingUseCase(
    private val backendUseCase: BackendUseCase
) : IUseCase {

    /**
     * Goes through run, so a subclass overriding run also changes what execute returns.
     */
    open override suspend fun execute(params: Any?): Any? {
        return run(params)
    }

    /**
     * Passes params unchanged to backendUseCase and returns its result as is.
     */
    open suspend fun run(params: Any?): Any? {
        return backendUseCase.execute(params)
    }
}
