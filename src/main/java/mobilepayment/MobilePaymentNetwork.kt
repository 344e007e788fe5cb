/*
 * Builds the OkHttp-based network for mobile payments with its base URL taken from ApiSettings,
 * and passes the flag-keyed clients and the serializer on to OkHttpNetwork.
 */
package mobilepayment

import com.yandex.pay.inapps.core.network.di.mapkeys.OkHttpClientKey
import com.yandex.pay.inapps.core.network.serializer.Serializer
import network.OkHttpNetwork
import okhttp3.OkHttpClient

internal class MobilePaymentNetwork(
    mobilePaymentApiBaseUrl: ApiSettings,
    okHttpClients: Map<OkHttpClientKey.Flag, OkHttpClient>,
    serializer: Serializer) : OkHttpNetwork(okHttpClients, serializer) {
    override val baseUrl: String = mobilePaymentApiBaseUrl.baseUrl
}
