/*
 * Adds the form id header to each request, but only while the holder has a form id; with a null
 * id, no header is added.
 */
package network.interceptors

import form.FormIdHolder
import network.HttpHeader
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class FormIdInterceptor(private val formIdHolder: FormIdHolder) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        return chain.proceed(
            request.newBuilder()
                .addOptionalHeader(HttpHeader.FormId, formIdHolder.formId)
                .build()
        )
    }

    /**
     * Returns the same builder whether or not it adds the header, so the call chain continues
     * either way.
     */
    private fun Request.Builder.addOptionalHeader(header: HttpHeader, value: String?)
            : Request.Builder {
        if (value != null) {
            addHeader(header.headerName, value)
        }

        return this
    }
}
