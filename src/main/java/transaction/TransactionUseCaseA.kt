package transaction

import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

/**
 * @param backendUseCase backend use case to delegate to
 */
internal class TransactionUseCaseA(backendUseCase: BackendUseCase<*, *, *, *>)
    : DelegatingUseCase(backendUseCase)
