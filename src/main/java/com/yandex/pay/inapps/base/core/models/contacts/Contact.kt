/*
 * A contact is ContactData that also carries a String label next to its value and hint.
 */
package com.yandex.pay.inapps.base.core.models.contacts

internal interface Contact : ContactData {
    val label: String
}
