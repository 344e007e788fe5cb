/*
 * Describes a map-encoded GET call for SBP member banks; its base configuration block sets
 * isEnabled to false.
 */
package sbp.banks

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.request.RequestEncoding
import network.HttpMethod

internal class SbpBanksRequest : BaseRequest({ isEnabled = false }) {

    override val endpoint = "available_payments_banks"
    override val name = "api/v3/sbp_members"
    override val encoding = RequestEncoding.MapEncoding
    override val apiMethod = HttpMethod.GET
}
