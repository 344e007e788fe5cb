package app.usecase3

import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

/**
 * Враппер для [BackendUseCase]
 */
class BackendUseCaseWrapper(
    backendUseCase: BackendUseCase,
) : DelegatingUseCase(backendUseCase)
