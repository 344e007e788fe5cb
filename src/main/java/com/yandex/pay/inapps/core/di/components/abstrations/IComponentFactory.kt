/*
 * Generic factory contract whose argument-free create returns a T.
 */
package com.yandex.pay.inapps.core.di.components.abstrations

interface IComponentFactory<T> {
    fun create(): T
}
