/*
 * Builds a PollingTransactionProcessor from eight dependencies as a dagger Factory. The dependency
 * list and its order are the same as in the PaymentTransactionProcessor factory, with no
 * BackendUseCaseWrapper, Serializer or PaymentMethodsViewModel. create keeps one provider per
 * dependency. get resolves them left to right and passes the values through newInstance to the
 * constructor.
 */
package transaction.factory;

import com.yandex.pay.inapps.base.core.models.config.BaseConfig;
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade;
import com.yandex.pay.inapps.domain.usecases.transaction.processors.PollingTransactionProcessor;

import app.cashback.CashbackBatchUseCase;
import app.factory.viewmodel.MetricaReporter2;
import app.user.details.GetBillingEmailUseCase;
import factories.OrderDetailsRepository;
import transaction.PollTransactionFlowUseCase;
import transaction.TransactionUseCaseB;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TransactionProcessorFactory implements Factory<PollingTransactionProcessor> {
    private final Provider<BaseConfig> configProvider;
    private final Provider<CashbackBatchUseCase> repositoryProvider;
    private final Provider<IAuthFacade> facadeProvider;
    /**
     * Supplies the GetBillingEmailUseCase, the fourth argument.
     */
    private final Provider<GetBillingEmailUseCase> handlerProvider;
    private final Provider<OrderDetailsRepository> validatorProvider;
    /**
     * Supplies the TransactionUseCaseB, the sixth argument, directly after the
     * OrderDetailsRepository.
     */
    private final Provider<TransactionUseCaseB> limitsProvider;
    /**
     * Supplies the PollTransactionFlowUseCase, the seventh argument.
     */
    private final Provider<PollTransactionFlowUseCase> historyProvider;
    private final Provider<MetricaReporter2> loggerProvider;

    public TransactionProcessorFactory(Provider<BaseConfig> configProvider, Provider<CashbackBatchUseCase> repositoryProvider, Provider<IAuthFacade> facadeProvider, Provider<GetBillingEmailUseCase> handlerProvider, Provider<OrderDetailsRepository> validatorProvider, Provider<TransactionUseCaseB> limitsProvider, Provider<PollTransactionFlowUseCase> historyProvider, Provider<MetricaReporter2> loggerProvider) {
        this.configProvider = configProvider;
        this.repositoryProvider = repositoryProvider;
        this.facadeProvider = facadeProvider;
        this.handlerProvider = handlerProvider;
        this.validatorProvider = validatorProvider;
        this.limitsProvider = limitsProvider;
        this.historyProvider = historyProvider;
        this.loggerProvider = loggerProvider;
    }

    /**
     * Static hook for the container; it resolves nothing and only wraps the constructor.
     */
    public static TransactionProcessorFactory create(Provider<BaseConfig> configProvider, Provider<CashbackBatchUseCase> repositoryProvider, Provider<IAuthFacade> facadeProvider, Provider<GetBillingEmailUseCase> handlerProvider, Provider<OrderDetailsRepository> validatorProvider, Provider<TransactionUseCaseB> limitsProvider, Provider<PollTransactionFlowUseCase> historyProvider, Provider<MetricaReporter2> loggerProvider) {
        return new TransactionProcessorFactory(configProvider, repositoryProvider, facadeProvider, handlerProvider, validatorProvider, limitsProvider, historyProvider, loggerProvider);
    }

    /**
     * Arguments are passed by position, so this order must track the processor constructor; this
     * method also builds a processor from plain values without the container.
     */
    public static PollingTransactionProcessor newInstance(BaseConfig config, CashbackBatchUseCase repository, IAuthFacade facade, GetBillingEmailUseCase handler, OrderDetailsRepository validator, TransactionUseCaseB limits, PollTransactionFlowUseCase history, MetricaReporter2 logger) {
        return new PollingTransactionProcessor(config, repository, facade, handler, validator, limits, history, logger);
    }

    @Override
    public PollingTransactionProcessor get() {
        // Each call constructs a new processor; any sharing of dependencies across calls comes
        // from the providers alone.
        return newInstance(configProvider.get(), repositoryProvider.get(), facadeProvider.get(), handlerProvider.get(), validatorProvider.get(), limitsProvider.get(), historyProvider.get(), loggerProvider.get());
    }
}
