package transaction.factory

import javax.inject.Inject
import app.backend2.BackendUseCaseWrapper
import app.cashback.CashbackBatchUseCase
import app.factory.viewmodel.MetricaReporter2
import app.user.details.GetBillingEmailUseCase
import com.yandex.pay.inapps.base.core.models.config.BaseConfig
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.network.serializer.Serializer
import factories.OrderDetailsRepository
import transaction.PollTransactionFlowUseCase
import transaction.TransactionUseCaseB

/**
 * The split payment's processor, with what it is built from. The payment interactor holds one, but
 * its split flow (processSplitPayment) has no body, so nothing here is called yet.
 */
internal class SplitTransactionProcessor @Inject constructor(
    private val config: BaseConfig,
    private val getCashbackUseCase: CashbackBatchUseCase,
    private val authFacade: IAuthFacade,
    private val getBillingEmailUseCase: GetBillingEmailUseCase,
    private val orderRepository: OrderDetailsRepository,
    private val sessionBindingUseCase: BackendUseCaseWrapper,
    private val startTransactionUseCase: TransactionUseCaseB,
    private val pollTransactionUseCase: PollTransactionFlowUseCase,
    private val serializer: Serializer,
    private val metrica: MetricaReporter2,
)
