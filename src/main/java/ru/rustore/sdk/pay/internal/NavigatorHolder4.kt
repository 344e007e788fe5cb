/*
 * A class constructed with a navigator parameter that declares no members of its own.
 */
package ru.rustore.sdk.pay.internal

internal class NavigatorHolder4(navigator: Navigator)
