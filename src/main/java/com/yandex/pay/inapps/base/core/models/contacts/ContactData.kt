/*
 * Contract for contact data that exposes a String value and a String hint.
 */
package com.yandex.pay.inapps.base.core.models.contacts

internal interface ContactData {
    val value: String
    val hint: String
}
