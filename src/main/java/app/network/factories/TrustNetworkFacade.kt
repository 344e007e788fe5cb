package app.network.factories

import com.yandex.pay.inapps.core.network.serializer.Serializer
import network.OkHttpNetwork
import okhttp3.OkHttpClient

class TrustNetworkFacade(
    trustApiBaseUrl: TrustClient,
    okHttpClients: Map<String, OkHttpClient>,
    serializer: Serializer,
) : OkHttpNetwork(okHttpClients, serializer) {
    /**
     * Read once at construction; later changes to the TrustClient are not seen.
     */
    private val trustBaseUrl: String = trustApiBaseUrl.baseUrl

    override fun baseUrl(): String = trustBaseUrl
}
