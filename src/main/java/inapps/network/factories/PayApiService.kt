/*
 * Network client that reuses OkHttpNetwork with the given clients and serializer, pointed at the
 * provider's base URL.
 */
package inapps.network.factories

import com.yandex.pay.inapps.core.network.di.mapkeys.OkHttpClientKey
import com.yandex.pay.inapps.core.network.serializer.Serializer
import network.OkHttpNetwork
import okhttp3.OkHttpClient

internal class PayApiService(
    payApiBaseUrl: BaseUrlProvider,
    okHttpClients: Map<OkHttpClientKey.Flag, @JvmSuppressWildcards OkHttpClient>,
    serializer: Serializer,
) : OkHttpNetwork(
    okHttpClients = okHttpClients,
    serializer = serializer,
) {

    /**
     * The URL is read once at construction, so later changes in the provider are not picked up.
     */
    override val baseUrl = payApiBaseUrl.getBaseUrl()
}
