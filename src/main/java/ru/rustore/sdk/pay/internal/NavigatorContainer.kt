/*
 * Holds a single Navigator that is fixed at construction.
 */
package ru.rustore.sdk.pay.internal

internal class NavigatorContainer(
    val navigator: Navigator
)
