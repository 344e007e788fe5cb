/*
 * Builds a PaymentTransactionProcessor from eight dependencies as a dagger Factory. create stores
 * one provider per dependency. get resolves each provider once, in field order, and hands the
 * values to newInstance, which passes them by position to the processor's constructor. It takes
 * the same eight dependencies as the polling-processor factory in this package and differs from it
 * only in the product type.
 */
package transaction.factory;

import com.yandex.pay.inapps.base.core.models.config.BaseConfig;
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade;
import com.yandex.pay.inapps.domain.usecases.transaction.processors.PaymentTransactionProcessor;

import app.cashback.CashbackBatchUseCase;
import app.factory.viewmodel.MetricaReporter2;
import app.user.details.GetBillingEmailUseCase;
import factories.OrderDetailsRepository;
import transaction.PollTransactionFlowUseCase;
import transaction.TransactionUseCaseB;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BasicTransactionProcessorFactory implements Factory<PaymentTransactionProcessor> {
    private final Provider<BaseConfig> configProvider;
    private final Provider<CashbackBatchUseCase> repositoryProvider;
    private final Provider<IAuthFacade> facadeProvider;
    /**
     * Supplies the GetBillingEmailUseCase, which is given as the fourth constructor argument.
     */
    private final Provider<GetBillingEmailUseCase> handlerProvider;
    /**
     * Supplies the OrderDetailsRepository, the fifth argument.
     */
    private final Provider<OrderDetailsRepository> validatorProvider;
    /**
     * Supplies the TransactionUseCaseB, the sixth argument.
     */
    private final Provider<TransactionUseCaseB> limitsProvider;
    private final Provider<PollTransactionFlowUseCase> historyProvider;
    /**
     * Supplies the reporter that is passed as the last argument.
     */
    private final Provider<MetricaReporter2> loggerProvider;

    public BasicTransactionProcessorFactory(Provider<BaseConfig> configProvider, Provider<CashbackBatchUseCase> repositoryProvider, Provider<IAuthFacade> facadeProvider, Provider<GetBillingEmailUseCase> handlerProvider, Provider<OrderDetailsRepository> validatorProvider, Provider<TransactionUseCaseB> limitsProvider, Provider<PollTransactionFlowUseCase> historyProvider, Provider<MetricaReporter2> loggerProvider) {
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
     * Static entry point for the container; it only wraps the constructor, so nothing is resolved
     * until get is called.
     */
    public static BasicTransactionProcessorFactory create(Provider<BaseConfig> configProvider, Provider<CashbackBatchUseCase> repositoryProvider, Provider<IAuthFacade> facadeProvider, Provider<GetBillingEmailUseCase> handlerProvider, Provider<OrderDetailsRepository> validatorProvider, Provider<TransactionUseCaseB> limitsProvider, Provider<PollTransactionFlowUseCase> historyProvider, Provider<MetricaReporter2> loggerProvider) {
        return new BasicTransactionProcessorFactory(configProvider, repositoryProvider, facadeProvider, handlerProvider, validatorProvider, limitsProvider, historyProvider, loggerProvider);
    }

    /**
     * The argument order here must match the processor's constructor; callers holding plain values
     * can build a processor without providers.
     */
    public static PaymentTransactionProcessor newInstance(BaseConfig config, CashbackBatchUseCase repository, IAuthFacade facade, GetBillingEmailUseCase handler, OrderDetailsRepository validator, TransactionUseCaseB limits, PollTransactionFlowUseCase history, MetricaReporter2 logger) {
        return new PaymentTransactionProcessor(config, repository, facade, handler, validator, limits, history, logger);
    }

    @Override
    public PaymentTransactionProcessor get() {
        // Returns a new processor on every call; each dependency's lifetime is whatever its
        // provider gives.
        return newInstance(configProvider.get(), repositoryProvider.get(), facadeProvider.get(), handlerProvider.get(), validatorProvider.get(), limitsProvider.get(), historyProvider.get(), loggerProvider.get());
    }
}
