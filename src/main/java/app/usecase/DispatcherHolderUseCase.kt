/*
 * Keeps a coroutine dispatcher, passed in at construction, in a private field.
 */
package app.usecase

import kotlinx.coroutines.CoroutineDispatcher

internal abstract class DispatcherHolderUseCase(
    private val dispatcher: CoroutineDispatcher
)
