/*
 * Base store whose state type must be a Map, with the initial state passed to StateHolder.
 */
package store2

import app.state.StateHolder

internal abstract class StateStore<S : Map<*, *>>(
    initialState: S
) : StateHolder<S>(initialState)
