/*
 * One-shot commands telling AuthFragment which sign-in screen to launch: auth or account
 * selection.
 */
package com.yandex.pay.inapps.feature.auth.impl.internal.presentation

internal sealed interface AuthSideEffect {
    object LaunchAuth : AuthSideEffect
    object LaunchSelectUser : AuthSideEffect
}
