/*
 * Routes checking and resending of a two-factor code to either the prepayment or the split use
 * cases. Each call first loads order details for the payment URL, passing an OAuth token only when
 * the auth facade returns one, and reads isPrepayment. If nothing comes back, it returns a failure
 * and calls no use case. True takes the prepayment path and false takes the split path.
 */
package elvaZo

import javax.inject.Inject
import app.tfa.SplitCheckTfaCodeParams
import com.yandex.pay.inapps.base.api.bolt.PaymentData
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import factories.OrderDetailsRepository
import v4.PrepaymentRequest
import payment.tfa.PrepaymentCheckTfaCodeParams
import app.payment.usecase.PayRequestUseCase
import app.payment.usecase.StringPayRequestUseCase
import oauth.OAuthToken
import split.SplitCheckUseCase
import split.SplitResendUseCase
import transaction2.TransactionId
import util.awaitOrNull

internal class TfaCodeInteractor @Inject constructor(
    private val prepaymentCheckTfaCodeUseCase: PayRequestUseCase,
    private val prepaymentResendTfaCodeUseCase: StringPayRequestUseCase,
    private val splitCheckTfaCodeUseCase: SplitCheckUseCase,
    private val splitResendTfaCodeUseCase: SplitResendUseCase,
    private val orderDetailsRepository: OrderDetailsRepository,
    private val paymentUrlData: PaymentData.PaymentUrlFlowData,
    private val authFacade: IAuthFacade
) {

    /**
     * The result comes straight from the chosen use case, which receives the code unchanged and
     * the raw id wrapped as a TransactionId.
     */
    suspend fun checkTfaCode(code: String, transactionId: String): Result<Any> {
        // A null from awaitOrNull or a null isPrepayment ends the call early with
        // Result.failure("isPrepayment is null").
        val isPrepayment = orderDetailsRepository.getData(
            PrepaymentRequest(paymentUrlData.paymentUrl, authFacade.getToken()?.let { OAuthToken(it) })
        ).awaitOrNull()?.isPrepayment
            ?: return Result.failure(Exception("isPrepayment is null"))

        return if (isPrepayment) {
            prepaymentCheckTfaCodeUseCase.run(PrepaymentCheckTfaCodeParams(TransactionId(transactionId), code))
        } else {
            splitCheckTfaCodeUseCase.run(SplitCheckTfaCodeParams(TransactionId(transactionId), code))
        }
    }


    /**
     * Runs the same order-details lookup as checkTfaCode on every call, so nothing is cached
     * between the two methods.
     */
    suspend fun resendTfaCode(transactionId: String): Result<Any?> {
        val isPrepayment = orderDetailsRepository.getData(
            PrepaymentRequest(paymentUrlData.paymentUrl, authFacade.getToken()?.let { OAuthToken(it) })
        ).awaitOrNull()?.isPrepayment
            ?: return Result.failure(Exception("isPrepayment is null"))


        // Both take the raw id wrapped as a TransactionId.
        val transactionIdModel = TransactionId(transactionId)
        // The prepayment use case takes a String-typed request, the split one its own type, yet
        // both receive the same TransactionId.
        return if (isPrepayment) {
            prepaymentResendTfaCodeUseCase.run(transactionIdModel)
        } else {
            splitResendTfaCodeUseCase.run(transactionIdModel)
        }
    }
}
