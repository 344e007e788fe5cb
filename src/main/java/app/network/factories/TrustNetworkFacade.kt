/*
 * Configures OkHttpNetwork for the Trust API by reading the base URL once from the TrustClient at
 * construction and exposing it as the network's baseUrl override.
 */
package app.network.factories

import com.yandex.pay.inapps.core.network.di.mapkeys.OkHttpClientKey
import com.yandex.pay.inapps.core.network.serializer.Serializer
import network.OkHttpNetwork
import okhttp3.OkHttpClient

internal class TrustNetworkFacade(
    trustApiBaseUrl: TrustClient,
    okHttpClients: Map<OkHttpClientKey.Flag, OkHttpClient>,
    serializer: Serializer,
) : OkHttpNetwork(okHttpClients, serializer) {
    private val trustBaseUrl: String = trustApiBaseUrl.baseUrl

    override val baseUrl: String = trustBaseUrl
}
