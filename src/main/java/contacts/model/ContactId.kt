/*
 * Wraps a contact identifier string in an inline value class, serialized under a fixed serial
 * name.
 */
package contacts.model

import kotlin.jvm.JvmInline
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.contacts.ContactId")
value class ContactId(val value: String) {
    companion object
}
