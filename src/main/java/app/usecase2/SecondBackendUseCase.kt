/*
 * Wraps a BackendUseCase in DelegatingUseCase as a separate type from FirstBackendUseCase.
 */
package app.usecase2

import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

internal class SecondBackendUseCase(
    backendUseCase: BackendUseCase<*, *, *, *>,
) : DelegatingUseCase(backendUseCase)
