/*
 * Holds a Navigator in one public property and has no behavior of its own.
 */
package ru.rustore.sdk.pay.internal

internal class NavigatorWrapper constructor(val navigator: Navigator)
