/*
 * Turns a returned payment URI into a result based on its result query parameter. Success needs an
 * orderId, cancel or abort give Cancelled without metadata, failure or error give a transaction
 * failure, and anything else or absent gives an incorrect-url failure.
 */
package app.paylink

import android.net.Uri

import com.yandex.pay.inapps.base.api.Metadata
import com.yandex.pay.inapps.base.api.OrderId
import com.yandex.pay.inapps.YPayResult

internal object PaymentResultParser {
  fun parse(data: Uri): YPayResult {
    val metadata = data.getQueryParameter("metadata")?.let { Metadata(it) }
    return when (data.getQueryParameter("result")) {
      "success" -> data.getQueryParameter("orderId")
        ?.let { YPayResult.Success(OrderId(it), metadata) }
        ?: YPayResult.Failure("failed to parse order ID", metadata)

      "cancel", "abort" -> YPayResult.Cancelled

      "failure", "error" -> YPayResult.Failure("transaction error", metadata)

      null -> YPayResult.Failure("incorrect payment url", metadata)

      else -> YPayResult.Failure("incorrect payment url", metadata)
    }
  }
}
