/*
 * Dagger factory for AppCoroutineScopes. create only stores the dispatchers provider. Each get
 * call reads that provider and passes the result to newInstance, which wraps it in a new
 * AppCoroutineScopes.
 */
package app.scope;

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

public final class DispatcherWrapperFactory implements dagger.internal.Factory<AppCoroutineScopes> {
    private final javax.inject.Provider<CoroutineDispatchers> dispatchersProvider;

    public DispatcherWrapperFactory(javax.inject.Provider<CoroutineDispatchers> dispatchersProvider) {
        this.dispatchersProvider = dispatchersProvider;
    }

    @Override
    public AppCoroutineScopes get() {
        // The provider is read here, on each call, rather than in the constructor, so dispatchers
        // are resolved only when scopes are requested.
        return newInstance(dispatchersProvider.get());
    }

    public static DispatcherWrapperFactory create(javax.inject.Provider<CoroutineDispatchers> dispatchersProvider) {
        return new DispatcherWrapperFactory(dispatchersProvider);
    }

    public static AppCoroutineScopes newInstance(CoroutineDispatchers dispatchers) {
        return new AppCoroutineScopes(dispatchers);
    }
}
