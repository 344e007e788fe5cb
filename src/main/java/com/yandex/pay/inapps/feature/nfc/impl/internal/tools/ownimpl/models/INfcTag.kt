/*
 * Tag abstraction that exposes an optional value and whether the tag is constructed, plus four tag
 * classes.
 */
package com.yandex.pay.inapps.feature.nfc.impl.internal.tools.ownimpl.models

interface INfcTag {
    fun getValue(): ByteArray?
    fun isConstructed(): Boolean

    enum class TagClass {
        UNIVERSAL,
        APPLICATION,
        CONTEXT_SPECIFIC,
        PRIVATE
    }
}
