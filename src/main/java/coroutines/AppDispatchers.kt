package coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Dispatchers for work that is not tied to a session's dispatchers.
 */
internal object AppDispatchers {
    /** Blocking and network work. */
    fun background(): CoroutineDispatcher = Dispatchers.IO
}
