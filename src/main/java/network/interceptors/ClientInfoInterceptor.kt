/*
 * Stamps every outgoing request with client headers: fixed SDK and library version strings, the
 * host app's version name, and the platform name for both platform headers.
 */
package network.interceptors

import android.content.Context
import network.HttpHeader
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

internal class ClientInfoInterceptor(private val context: Context) : Interceptor {

    /**
     * Read once, when the interceptor is built. A missing version name, or any failure from the
     * package manager, gives an empty header value instead of an exception.
     */
    private val clientVersionName = run {
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request()
                .newBuilder()
                .addHeader(HttpHeader.SdkVersion.headerName, "1.3.0")
                .addHeader(HttpHeader.LibVersion.headerName, "1.3.0")
                .addHeader(HttpHeader.AppVersion.headerName, clientVersionName)
                .addHeader(HttpHeader.Platform.headerName, "android")
                .addHeader(HttpHeader.PlatformSdk.headerName, "android")
                .build(),
        )
    }
}
