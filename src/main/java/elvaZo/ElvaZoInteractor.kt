package elvaZo

import javax.inject.Inject
import app.tfa.SplitCheckElvaZoParams
import com.yandex.pay.inapps.base.api.bolt.PaymentData
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import factories.OrderDetailsRepository
import v4.PrepaymentRequest
import payment.tfa.PrepaymentCheckElvaZoParams
import app.payment.usecase.PayRequestUseCase
import app.payment.usecase.StringPayRequestUseCase
import oauth.OAuthToken
import split.SplitCheckUseCase
import split.SplitResendUseCase
import transaction2.TransactionId
import util.awaitOrNull

/**
 * Routes TFA code checks and resends to the prepayment or split use cases, depending on the
 * current order.
 */
internal class ElvaZoInteractor @Inject constructor(
    private val prepaymentCheckElvaZoUseCase: PayRequestUseCase,
    private val prepaymentResendElvaZoUseCase: StringPayRequestUseCase,
    private val splitCheckElvaZoUseCase: SplitCheckUseCase,
    private val splitResendElvaZoUseCase: SplitResendUseCase,
    private val orderDetailsRepository: OrderDetailsRepository,
    private val paymentUrlData: PaymentData.PaymentUrlFlowData,
    private val authFacade: IAuthFacade
) {

    suspend fun checkElvaZo(code: String, transactionId: String): Result<Any> {
        // Order details are loaded on every call. If loading fails or gives no prepayment flag,
        // neither use case runs and a failure is returned.
        val isPrepayment = orderDetailsRepository.getData(
            PrepaymentRequest(paymentUrlData.paymentUrl, authFacade.getToken()?.let { OAuthToken(it) })
        ).awaitOrNull()?.isPrepayment
            ?: return Result.failure(Exception("isPrepayment is null"))

        return if (isPrepayment) {
            prepaymentCheckElvaZoUseCase.run(PrepaymentCheckElvaZoParams(TransactionId(transactionId), code))
        } else {
            splitCheckElvaZoUseCase.run(SplitCheckElvaZoParams(TransactionId(transactionId), code))
        }
    }


    suspend fun resendElvaZo(transactionId: String): Result<Any?> {
        val isPrepayment = orderDetailsRepository.getData(
            PrepaymentRequest(paymentUrlData.paymentUrl, authFacade.getToken()?.let { OAuthToken(it) })
        ).awaitOrNull()?.isPrepayment
            ?: return Result.failure(Exception("isPrepayment is null"))


        // Both take the raw id wrapped as a TransactionId.
        val transactionIdModel = TransactionId(transactionId)
        return if (isPrepayment) {
            prepaymentResendElvaZoUseCase.run(transactionIdModel)
        } else {
            splitResendElvaZoUseCase.run(transactionIdModel)
        }
    }
}
