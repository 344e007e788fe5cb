package app.backend

import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

/**
 * Adds no behaviour; only hands backendUseCase to DelegatingUseCase.
 */
class BackendUseCaseAdapter(backendUseCase: BackendUseCase) : DelegatingUseCase(backendUseCase)
