/*
 * Reads and writes a FinancialAmount as a single JSON string: decoding passes the text to
 * parseAmount, and encoding writes toString(), so round trips rely on the two formats matching.
 */
package finance.serialization

import app.amount.parseAmount
import com.yandex.pay.inapps.core.finances.FinancialAmount
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class FinancialAmountSerializer : KSerializer<FinancialAmount> {
    /**
     * A primitive string descriptor makes formats emit a bare string rather than an object.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("amount", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): FinancialAmount {
        return decoder.decodeString().parseAmount()
    }

    override fun serialize(encoder: Encoder, value: FinancialAmount) {
        encoder.encodeString(value.toString())
    }
}
