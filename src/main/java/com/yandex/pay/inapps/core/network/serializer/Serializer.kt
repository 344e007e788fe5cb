/*
 * Converts values to and from strings, guided by a KType.
 */
package com.yandex.pay.inapps.core.network.serializer

import kotlin.reflect.KType

internal interface Serializer {
    fun serialize(value: Any?, kType: KType): String
    fun deserialize(string: String, kType: KType): Any?
}

