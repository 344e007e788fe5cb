/*
 * Wraps any BackendUseCase, whatever its type arguments, in DelegatingUseCase.
 */
package usecase

import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

internal class FirstBackendUseCase(backendUseCase: BackendUseCase<*, *, *, *>) : DelegatingUseCase(backendUseCase)
