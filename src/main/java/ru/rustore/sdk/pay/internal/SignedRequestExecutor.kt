package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.subscribeOn

/**
 * Sends a request and accepts only a signed answer: the body is
 * `{"keyId":..,"value":<Base64 signature>,"responseData":<text>}` and the signature must verify
 * against the server key of that id. The result carries the verified responseData as its body.
 */
internal class SignedRequestExecutor(
    private val httpClient: HttpClient,
    private val signatureContext: SignatureContext,
) {
    fun execute(baseUrl: String, request: Request, headers: Map<String, String>): Single<NetworkRequestResult> =
        Single.from { httpClient.execute(baseUrl, request, headers) }
            .subscribeOn(Dispatchers.io)
            .flatMap { raw ->
                val signature = parseSignature(raw.responseBody)
                ResponseSignatureMapper(signatureContext, raw.copy(responseBody = signature.responseData))(signature)
            }
            .map { it as NetworkRequestResult }

    private fun parseSignature(body: String): SignatureResponseDto = try {
        val json = JSONObject(body)
        SignatureResponseDto(json.getString("keyId"), json.getString("value"), json.getString("responseData"))
    } catch (error: Exception) {
        signatureContext.nonFatalExceptionLogger.caughtException(error)
        throw RuStorePaymentException.RuStorePaySignatureException()
    }
}
