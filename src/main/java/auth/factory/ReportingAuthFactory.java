/*
 * Builds a UserDetailsSyncMiddleware from four dependencies as a dagger Factory: a uid provider,
 * an IAuthFacade, a RumReporter and a FetchUserDetailsUseCase. create stores one provider per
 * dependency. get draws one value from each and passes them through newInstance, whose argument
 * order must match the middleware's constructor.
 */
package auth.factory;

import app.di.storage.FetchUserDetailsUseCase;

import com.yandex.pay.inapps.core.analytics.api.MetricaUidProvider;
import com.yandex.pay.inapps.core.analytics.api.RumReporter;
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportingAuthFactory implements Factory<UserDetailsSyncMiddleware> {
    private final Provider<MetricaUidProvider> uidProvider;
    private final Provider<IAuthFacade> authFacadeProvider;
    private final Provider<RumReporter> reporterProvider;
    /**
     * Supplies the FetchUserDetailsUseCase, which is passed last to the constructor.
     */
    private final Provider<FetchUserDetailsUseCase> extraProvider;

    public ReportingAuthFactory(Provider<MetricaUidProvider> uidProvider, Provider<IAuthFacade> authFacadeProvider, Provider<RumReporter> reporterProvider, Provider<FetchUserDetailsUseCase> extraProvider) {
        this.uidProvider = uidProvider;
        this.authFacadeProvider = authFacadeProvider;
        this.reporterProvider = reporterProvider;
        this.extraProvider = extraProvider;
    }

    public static ReportingAuthFactory create(Provider<MetricaUidProvider> uidProvider, Provider<IAuthFacade> authFacadeProvider, Provider<RumReporter> reporterProvider, Provider<FetchUserDetailsUseCase> extraProvider) {
        return new ReportingAuthFactory(uidProvider, authFacadeProvider, reporterProvider, extraProvider);
    }

    /**
     * Can also be called directly, without providers, when the caller already holds all four
     * values.
     */
    public static UserDetailsSyncMiddleware newInstance(MetricaUidProvider uidProvider, IAuthFacade authFacade, RumReporter reporter, FetchUserDetailsUseCase extra) {
        return new UserDetailsSyncMiddleware(uidProvider, authFacade, reporter, extra);
    }

    @Override
    public UserDetailsSyncMiddleware get() {
        // Resolves the providers left to right on each call and returns a new middleware each
        // time.
        return newInstance(uidProvider.get(), authFacadeProvider.get(), reporterProvider.get(), extraProvider.get());
    }
}
