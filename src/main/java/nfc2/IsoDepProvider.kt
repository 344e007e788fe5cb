/*
 * Sends raw bytes over an IsoDep connection through the IProvider interface and returns the card's
 * response unchanged.
 */
package nfc2

import android.nfc.tech.IsoDep
import com.yandex.pay.inapps.feature.nfc.impl.internal.tools.ownimpl.IProvider
import com.yandex.pay.inapps.feature.nfc.impl.internal.tools.ownimpl.exceptions.CommunicationException

class IsoDepProvider(private val tagCom: IsoDep) : IProvider {
    override fun transceive(isoDepData: ByteArray): ByteArray = try {
        val response = tagCom.transceive(isoDepData)
        // The trimmed copy is not returned; the full response is passed on
        if (response.size > 2) {
            val newArray = ByteArray(response.size - 2) { 0 }
            System.arraycopy(response, 0, newArray, 0, response.size - 2)
        }
        response
    } catch (e: Exception) {
        // Any exception from the exchange is rethrown as CommunicationException, which carries
        // only the original message and not the cause.
        throw CommunicationException(e.message)
    }
}
