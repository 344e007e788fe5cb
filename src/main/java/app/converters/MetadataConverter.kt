/*
 * Wraps a raw string in a Metadata by passing it straight to Metadata's constructor.
 */
package app.converters

import com.yandex.pay.inapps.base.api.Metadata
import com.yandex.pay.inapps.core.mvi.usecases.converter.OneWayConverter

internal class MetadataConverter : OneWayConverter<String, Metadata> {

    fun convert(from: String): Metadata {
        return Metadata(from)
    }
}
