/*
 * Wraps a single Navigator in a read-only holder object.
 */
package ru.rustore.sdk.pay.internal

internal class NavigatorHolder5(
    val navigator: Navigator
)
