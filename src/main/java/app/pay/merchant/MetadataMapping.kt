/*
 * Copies the wrapped value into a new Metadata of the same type.
 */
package app.pay.merchant

import com.yandex.pay.inapps.base.api.Metadata

fun com.yandex.pay.inapps.base.api.Metadata.toInappMetadata() = Metadata(value = value)
