package ru.rustore.sdk.pay.internal

/**
 * Wraps one Navigator so it can be passed as a single value. It holds nothing else.
 */
internal class NavigatorHolder3(
    val navigator: Navigator,
)
