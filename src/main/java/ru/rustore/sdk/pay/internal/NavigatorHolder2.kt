package ru.rustore.sdk.pay.internal

/**
 * Wraps one Navigator so it can be injected as a single holder.
 */
internal class NavigatorHolder2(
    val navigator: Navigator
)
