/*
 * Holds one Navigator and exposes it as a read-only property.
 */
package ru.rustore.sdk.pay.internal

internal class NavigatorHolder7(
    val navigator: Navigator
)
