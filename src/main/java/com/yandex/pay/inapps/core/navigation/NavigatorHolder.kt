/*
 * Lets one navigator be set and later removed; TNavigator is contravariant.
 */
package com.yandex.pay.inapps.core.navigation

interface NavigatorHolder<in TNavigator> {
    fun setNavigator(navigator: TNavigator)
    fun removeNavigator()
}
