/*
 * Exposes any backend use case through the DelegatingUseCase base.
 */
package backend

import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

internal class BackendUseCaseWrapper(
    backendUseCase: BackendUseCase<*, *, *, *>
) : DelegatingUseCase(backendUseCase) {

}
