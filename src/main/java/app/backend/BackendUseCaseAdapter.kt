/*
 * Wraps a BackendUseCase of any type arguments as a DelegatingUseCase.
 */
package app.backend

import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

internal class BackendUseCaseAdapter(backendUseCase: BackendUseCase<*, *, *, *>) : DelegatingUseCase(backendUseCase)
