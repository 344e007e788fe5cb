/*
 * Exposes a BackendUseCase of any type arguments as an untyped IUseCase; execute forwards to run.
 */
package app.usecase

import com.yandex.pay.inapps.core.mvi.usecases.IUseCase

/**
 * Юзкейс, делегирующий выполнение в [BackendUseCase].
 */
internal abstract class DelegatingUseCase(
    private val backendUseCase: BackendUseCase<*, *, *, *>
) : IUseCase<Any?, Result<Any?>> {

    open override suspend fun execute(params: Any?): Result<Any?> {
        return run(params)
    }

    open suspend fun run(params: Any?): Result<Any?> {
        // Erasure means this cast is not checked, so a wrongly typed params value fails only where
        // a subclass uses it.
        @Suppress("UNCHECKED_CAST")
        return (backendUseCase as BackendUseCase<Any?, *, *, Any?>).execute(params)
    }
}
