/*
 * Dagger factory for the order-details repository, built from a coroutine scopes holder and an
 * order session source. create wraps the two providers. get asks each provider for a value and
 * hands both to newInstance, which always calls the constructor, so every get call returns a new
 * repository.
 */
package factories;

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.order.data.OrderSessionDataSource;

public final class CoroutineScopedFactory implements Factory<OrderDetailsRepository> {
    private final Provider<CoroutineScopes> scopesProvider;
    private final Provider<OrderSessionDataSource> sessionProvider;

    public CoroutineScopedFactory(Provider<CoroutineScopes> scopesProvider, Provider<OrderSessionDataSource> sessionProvider) {
        this.scopesProvider = scopesProvider;
        this.sessionProvider = sessionProvider;
    }

    public static CoroutineScopedFactory create(Provider<CoroutineScopes> scopesProvider, Provider<OrderSessionDataSource> sessionProvider) {
        return new CoroutineScopedFactory(scopesProvider, sessionProvider);
    }

    /**
     * Usable without a factory instance when both values are already at hand; the arguments reach
     * the constructor in this same order.
     */
    public static OrderDetailsRepository newInstance(CoroutineScopes scopes, OrderSessionDataSource session) {
        return new OrderDetailsRepository(scopes, session);
    }

    @Override
    public OrderDetailsRepository get() {
        return newInstance(scopesProvider.get(), sessionProvider.get());
    }
}
