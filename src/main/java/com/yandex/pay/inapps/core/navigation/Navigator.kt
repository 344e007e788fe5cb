/*
 * Takes a batch of commands at once; T is contravariant.
 */
package com.yandex.pay.inapps.core.navigation

interface Navigator<in T : Command> {
    fun navigate(commands: List<T>)
}
