/*
 * Marks a type as exposing one Store with matching state and side-effect types.
 */
package com.yandex.pay.inapps.core.mvi.components

interface StoreHost<STATE : Any, SIDE_EFFECT : Any> {

    val store: Store<STATE, SIDE_EFFECT>
}
