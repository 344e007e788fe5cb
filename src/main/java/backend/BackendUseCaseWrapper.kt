package backend

import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

/**
 * Adds no members of its own; all behaviour comes from DelegatingUseCase.
 */
class BackendUseCaseWrapper<OUT : BackendResult<*>, PARAMS>(
    backendUseCase: BackendUseCase<OUT, PARAMS>
) : DelegatingUseCase<BackendState<OUT>, OUT, PARAMS>(backendUseCase) {

}
