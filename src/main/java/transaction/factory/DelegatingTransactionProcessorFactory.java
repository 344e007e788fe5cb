/*
 * Builds the full-payment transaction processor from ten dependencies as a dagger Factory. create
 * keeps one provider per dependency. get resolves all ten in field order and passes them to
 * newInstance, which forwards them by position to the processor's constructor. Compared with the
 * PaymentTransactionProcessor factory, it adds a BackendUseCaseWrapper after the
 * OrderDetailsRepository and a PaymentMethodsViewModel at the end. The card-processor factory in
 * this package takes the same ten.
 */
package transaction.factory;

import com.yandex.pay.inapps.base.core.models.config.BaseConfig;
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade;
import com.yandex.pay.inapps.domain.usecases.transaction.processors.SbpFullPaymentTransactionProcessor;

import app.backend2.BackendUseCaseWrapper;
import app.cashback.CashbackBatchUseCase;
import app.factory.viewmodel.MetricaReporter2;
import app.payment.methods.PaymentMethodsViewModel;
import app.user.details.GetBillingEmailUseCase;
import factories.OrderDetailsRepository;
import transaction.PollTransactionFlowUseCase;
import transaction.TransactionUseCaseB;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DelegatingTransactionProcessorFactory implements Factory<SbpFullPaymentTransactionProcessor> {
    private final Provider<BaseConfig> configProvider;
    private final Provider<CashbackBatchUseCase> repositoryProvider;
    private final Provider<IAuthFacade> facadeProvider;
    /**
     * Supplies the GetBillingEmailUseCase, the fourth argument.
     */
    private final Provider<GetBillingEmailUseCase> handlerProvider;
    private final Provider<OrderDetailsRepository> validatorProvider;
    /**
     * Supplies the BackendUseCaseWrapper, the sixth argument, placed between the
     * OrderDetailsRepository and the TransactionUseCaseB.
     */
    private final Provider<BackendUseCaseWrapper> sessionProvider;
    private final Provider<TransactionUseCaseB> limitsProvider;
    private final Provider<PollTransactionFlowUseCase> historyProvider;
    private final Provider<MetricaReporter2> loggerProvider;
    /**
     * Supplies the PaymentMethodsViewModel passed last; each new get call asks for it again rather
     * than reusing an earlier one.
     */
    private final Provider<PaymentMethodsViewModel> settingsProvider;

    public DelegatingTransactionProcessorFactory(Provider<BaseConfig> configProvider, Provider<CashbackBatchUseCase> repositoryProvider, Provider<IAuthFacade> facadeProvider, Provider<GetBillingEmailUseCase> handlerProvider, Provider<OrderDetailsRepository> validatorProvider, Provider<BackendUseCaseWrapper> sessionProvider, Provider<TransactionUseCaseB> limitsProvider, Provider<PollTransactionFlowUseCase> historyProvider, Provider<MetricaReporter2> loggerProvider, Provider<PaymentMethodsViewModel> settingsProvider) {
        this.configProvider = configProvider;
        this.repositoryProvider = repositoryProvider;
        this.facadeProvider = facadeProvider;
        this.handlerProvider = handlerProvider;
        this.validatorProvider = validatorProvider;
        this.sessionProvider = sessionProvider;
        this.limitsProvider = limitsProvider;
        this.historyProvider = historyProvider;
        this.loggerProvider = loggerProvider;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Only wraps the constructor for the container; no provider is touched until get.
     */
    public static DelegatingTransactionProcessorFactory create(Provider<BaseConfig> configProvider, Provider<CashbackBatchUseCase> repositoryProvider, Provider<IAuthFacade> facadeProvider, Provider<GetBillingEmailUseCase> handlerProvider, Provider<OrderDetailsRepository> validatorProvider, Provider<BackendUseCaseWrapper> sessionProvider, Provider<TransactionUseCaseB> limitsProvider, Provider<PollTransactionFlowUseCase> historyProvider, Provider<MetricaReporter2> loggerProvider, Provider<PaymentMethodsViewModel> settingsProvider) {
        return new DelegatingTransactionProcessorFactory(configProvider, repositoryProvider, facadeProvider, handlerProvider, validatorProvider, sessionProvider, limitsProvider, historyProvider, loggerProvider, settingsProvider);
    }

    /**
     * Positional arguments must stay in the processor constructor's order; this path also lets
     * callers build the processor from plain values without providers.
     */
    public static SbpFullPaymentTransactionProcessor newInstance(BaseConfig config, CashbackBatchUseCase repository, IAuthFacade facade, GetBillingEmailUseCase handler, OrderDetailsRepository validator, BackendUseCaseWrapper session, TransactionUseCaseB limits, PollTransactionFlowUseCase history, MetricaReporter2 logger, PaymentMethodsViewModel settings) {
        return new SbpFullPaymentTransactionProcessor(config, repository, facade, handler, validator, session, limits, history, logger, settings);
    }

    @Override
    public SbpFullPaymentTransactionProcessor get() {
        // Every call makes a new processor; whether the ten dependencies are shared between calls
        // depends only on their providers.
        return newInstance(configProvider.get(), repositoryProvider.get(), facadeProvider.get(), handlerProvider.get(), validatorProvider.get(), sessionProvider.get(), limitsProvider.get(), historyProvider.get(), loggerProvider.get(), settingsProvider.get());
    }
}
