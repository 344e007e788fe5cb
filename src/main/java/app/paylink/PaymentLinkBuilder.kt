/*
 * Assembles payment deep-link URLs on one of two hosts chosen by the API environment and wraps the
 * result in a value object. A factory method fixes the base path: either the generic payment path
 * or a per-client merchant result path. Each with* call then appends one query parameter to a
 * single shared Uri.Builder, and build() captures everything appended so far.
 */
package app.paylink

import android.net.Uri

import com.yandex.pay.inapps.YPayApiEnvironment

class PaymentLinkBuilder private constructor(url: String) {

  /**
   * Mutable state shared by every with* call, so parameters accumulate in call order and are never
   * removed; calling the same method twice adds that key twice.
   */
  private val builder = Uri.parse(url).buildUpon()

  companion object Factory {

    private fun getHost(environment: YPayApiEnvironment) = when (environment) {
      YPayApiEnvironment.PROD -> "applink.pay.yandex.ru"
      YPayApiEnvironment.SANDBOX -> "applink.sandbox.pay.yandex.ru"
    }

    fun forEnvironment(environment: YPayApiEnvironment): PaymentLinkBuilder {
      val url = String.format("https://mobsdk.%s/payment", getHost(environment))
      return PaymentLinkBuilder(url)
    }

    fun forMerchant(
      environment: YPayApiEnvironment,
      clientId: String,
    ): PaymentLinkBuilder {
      val url = String.format("https://%s.merchant.%s/payment-result", clientId, getHost(environment))
      return PaymentLinkBuilder(url)
    }
  }

  /**
   * Can be called repeatedly, and each result includes every parameter appended up to that point.
   */
  fun build(): PaymentLinkInfo = PaymentLinkInfo(
    url = builder.build().toString(),
    tld = "ru",
  )

  fun withClientId(clientId: String): Uri.Builder {
    return builder.appendQueryParameter("clientId", clientId)
  }

  fun withContractVersion(contractVersion: String): Uri.Builder {
    return builder.appendQueryParameter("contractVersion", contractVersion)
  }

  fun withMerchantId(merchantId: String): Uri.Builder {
    return builder.appendQueryParameter("merchantId", merchantId)
  }

  fun withMetadata(metadata: String?): Uri.Builder {
    return builder.appendQueryParameter("metadata", metadata)
  }

  fun withLink(paymentUrl: String): Uri.Builder {
    return builder.appendQueryParameter("link", paymentUrl)
  }

  fun withSessionId(sessionId: String): Uri.Builder {
    return builder.appendQueryParameter("sessionId", sessionId)
  }

  class PaymentLinkInfo(val url: String, private val tld: String) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is PaymentLinkInfo) return false

      if (url != other.url) return false
      if (tld != other.tld) return false

      return true
    }

    override fun hashCode(): Int {
      var result = url.hashCode()
      result = 31 * result + tld.hashCode()
      return result
    }

    override fun toString(): String {
      return "Info(url=$url, tld=$tld)"
    }
  }
}
