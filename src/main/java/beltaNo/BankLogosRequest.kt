/*
 * Declares a GET request for bank logos with map encoding, built on BaseRequest whose
 * configuration block sets isEnabled to false.
 */
package beltaNo

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import network.HttpMethod

internal class BankLogosRequest : BaseRequest(
    { isEnabled = false }
) {
    override val endpoint = "bank_logos"
    override val apiMethod = HttpMethod.GET
    override val name = "web-api/mobile/v3/bank_logos"
    override val encoding = RequestEncoding.MapEncoding
}
