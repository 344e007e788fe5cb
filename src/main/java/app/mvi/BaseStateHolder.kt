/*
 * Fixes StateHolder's state type to RequiredFields for subclasses to extend.
 */
package app.mvi

import app.state.StateHolder
import checkout.RequiredFields

public abstract class BaseStateHolder(
    initialState: RequiredFields,
) : StateHolder<RequiredFields>(initialState)
