/*
 * Holds a single Navigator reference, fixed at construction.
 */
package ru.rustore.sdk.pay.internal

internal class NavigatorHolder6(val navigator: Navigator)
