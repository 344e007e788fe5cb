/*
 * Builds a SplitTransactionProcessor from ten dependencies as a dagger Factory; the class lives in
 * this package, since no import names it. It shares its first eight dependencies with the
 * full-payment and card factories. It then takes a Serializer ninth and the reporter tenth, with
 * no PaymentMethodsViewModel. get resolves each provider once in field order and hands the values
 * through newInstance to the constructor.
 */
package transaction.factory;

import com.yandex.pay.inapps.base.core.models.config.BaseConfig;
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade;
import com.yandex.pay.inapps.core.network.serializer.Serializer;

import app.backend2.BackendUseCaseWrapper;
import app.cashback.CashbackBatchUseCase;
import app.factory.viewmodel.MetricaReporter2;
import app.user.details.GetBillingEmailUseCase;
import factories.OrderDetailsRepository;
import transaction.PollTransactionFlowUseCase;
import transaction.TransactionUseCaseB;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SerializingTransactionProcessorFactory implements Factory<SplitTransactionProcessor> {
    private final Provider<BaseConfig> configProvider;
    private final Provider<CashbackBatchUseCase> repositoryProvider;
    private final Provider<IAuthFacade> facadeProvider;
    /**
     * Supplies the GetBillingEmailUseCase, the fourth argument.
     */
    private final Provider<GetBillingEmailUseCase> handlerProvider;
    private final Provider<OrderDetailsRepository> validatorProvider;
    /**
     * Supplies the BackendUseCaseWrapper, the sixth argument.
     */
    private final Provider<BackendUseCaseWrapper> sessionProvider;
    private final Provider<TransactionUseCaseB> limitsProvider;
    /**
     * Supplies the PollTransactionFlowUseCase, the eighth argument.
     */
    private final Provider<PollTransactionFlowUseCase> historyProvider;
    /**
     * Supplies the Serializer, the ninth argument, ahead of the reporter, which comes last.
     */
    private final Provider<Serializer> serializerProvider;
    private final Provider<MetricaReporter2> loggerProvider;

    public SerializingTransactionProcessorFactory(Provider<BaseConfig> configProvider, Provider<CashbackBatchUseCase> repositoryProvider, Provider<IAuthFacade> facadeProvider, Provider<GetBillingEmailUseCase> handlerProvider, Provider<OrderDetailsRepository> validatorProvider, Provider<BackendUseCaseWrapper> sessionProvider, Provider<TransactionUseCaseB> limitsProvider, Provider<PollTransactionFlowUseCase> historyProvider, Provider<Serializer> serializerProvider, Provider<MetricaReporter2> loggerProvider) {
        this.configProvider = configProvider;
        this.repositoryProvider = repositoryProvider;
        this.facadeProvider = facadeProvider;
        this.handlerProvider = handlerProvider;
        this.validatorProvider = validatorProvider;
        this.sessionProvider = sessionProvider;
        this.limitsProvider = limitsProvider;
        this.historyProvider = historyProvider;
        this.serializerProvider = serializerProvider;
        this.loggerProvider = loggerProvider;
    }

    /**
     * Container entry point; it only stores the ten providers.
     */
    public static SerializingTransactionProcessorFactory create(Provider<BaseConfig> configProvider, Provider<CashbackBatchUseCase> repositoryProvider, Provider<IAuthFacade> facadeProvider, Provider<GetBillingEmailUseCase> handlerProvider, Provider<OrderDetailsRepository> validatorProvider, Provider<BackendUseCaseWrapper> sessionProvider, Provider<TransactionUseCaseB> limitsProvider, Provider<PollTransactionFlowUseCase> historyProvider, Provider<Serializer> serializerProvider, Provider<MetricaReporter2> loggerProvider) {
        return new SerializingTransactionProcessorFactory(configProvider, repositoryProvider, facadeProvider, handlerProvider, validatorProvider, sessionProvider, limitsProvider, historyProvider, serializerProvider, loggerProvider);
    }

    /**
     * Values go to the constructor by position, so the Serializer must stay ninth and the reporter
     * tenth; callers with plain values can use this method directly.
     */
    public static SplitTransactionProcessor newInstance(BaseConfig config, CashbackBatchUseCase repository, IAuthFacade facade, GetBillingEmailUseCase handler, OrderDetailsRepository validator, BackendUseCaseWrapper session, TransactionUseCaseB limits, PollTransactionFlowUseCase history, Serializer serializer, MetricaReporter2 logger) {
        return new SplitTransactionProcessor(config, repository, facade, handler, validator, session, limits, history, serializer, logger);
    }

    @Override
    public SplitTransactionProcessor get() {
        // Returns a new processor per call; nothing is cached, and dependency sharing follows only
        // from what each provider returns.
        return newInstance(configProvider.get(), repositoryProvider.get(), facadeProvider.get(), handlerProvider.get(), validatorProvider.get(), sessionProvider.get(), limitsProvider.get(), historyProvider.get(), serializerProvider.get(), loggerProvider.get());
    }
}
