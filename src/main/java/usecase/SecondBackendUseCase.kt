/*
 * Separate class doing the same DelegatingUseCase wrapping as FirstBackendUseCase.
 */
package usecase

import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

internal class SecondBackendUseCase(backendUseCase: BackendUseCase<*, *, *, *>) : DelegatingUseCase(backendUseCase)
