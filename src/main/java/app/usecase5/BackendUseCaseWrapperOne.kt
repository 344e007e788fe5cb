package app.usecase5

import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

/*
* Обертка для [BackendUseCase]
* */
class BackendUseCaseWrapperOne(
    backendUseCase: BackendUseCase<*, *, *, *>
) : DelegatingUseCase(backendUseCase)
