/*
 * Holds a single Navigator reference so it can be handed on as one object.
 */
package ru.rustore.sdk.pay.internal

internal class NavigatorHolder(val navigator: Navigator)
