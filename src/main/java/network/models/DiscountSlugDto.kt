package network.models

import kotlin.jvm.JvmInline
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Slug-идентификатор скидки.
 *
 * @property value Слаг скидки.
 */
@JvmInline
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.DiscountSlugDto")
public value class DiscountSlugDto(
    public val value: String,
)
