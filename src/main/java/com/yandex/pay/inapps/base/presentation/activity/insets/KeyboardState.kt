/*
 * Three stateless singleton states, so a when over them needs no else branch.
 */
package com.yandex.pay.inapps.base.presentation.activity.insets

sealed interface KeyboardState {
    object KeyboardOpened : KeyboardState
    object KeyboardClosed : KeyboardState
    object KeyboardHidden : KeyboardState
}
