package app.usecase3

import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

/**
 * Враппер для [BackendUseCase]
 */
internal class BackendUseCaseWrapper(
    backendUseCase: BackendUseCase<*, *, *, *>,
) : DelegatingUseCase(backendUseCase)
