/*
 * One-off events of the 3DS confirmation; Cancel is the only one.
 */
package com.yandex.pay.inapps.base.presentation.sollavia

sealed interface Confirm3dsSideEffect {
    object Cancel : Confirm3dsSideEffect
}
