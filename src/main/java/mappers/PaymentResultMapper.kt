package mappers

import app.mappers.toSuccessCart
import com.yandex.pay.inapps.domain.usecases.paymentdetails.SuccessPaymentDetailsResponse
import com.yandex.pay.inapps.presentation.features.paymentflow.result.success.PaymentResultSuccessData

/**
 * The success screen's data for an order that was already paid when the payment screen opened:
 * the payment is finished, and no card or bank of this session paid it.
 */
internal object PaymentResultMapper {
    fun toSuccessData(details: SuccessPaymentDetailsResponse.Success): PaymentResultSuccessData =
        PaymentResultSuccessData(
            orderId = details.orderId,
            currencyCode = details.currencyCode,
            merchantName = details.merchantName,
            cart = details.cart.toSuccessCart(),
            isPrepayment = details.isPrepayment,
            metaInfo = PaymentResultSuccessData.MetaInfo(isPaymentFinished = true),
            metadata = details.metadata,
        )
}
