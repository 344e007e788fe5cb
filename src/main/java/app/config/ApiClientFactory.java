/*
 * Builds an ApiClient from the coroutine dispatchers that a provider supplies, in the style of a
 * Dagger factory. get asks the provider on every call and constructs a fresh client each time.
 */
package app.config;

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiClientFactory implements Factory<ApiClient> {
  private final Provider<CoroutineDispatchers> dispatchersProvider;

  public ApiClientFactory(Provider<CoroutineDispatchers> dispatchersProvider) {
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public ApiClient get() {
    return newInstance(dispatchersProvider.get());
  }

  public static ApiClientFactory create(
      Provider<CoroutineDispatchers> dispatchersProvider) {
    return new ApiClientFactory(dispatchersProvider);
  }

  /**
   * Lets a caller that already holds the dispatchers build a client without going through a
   * provider.
   */
  public static ApiClient newInstance(CoroutineDispatchers dispatchers) {
    return new ApiClient(dispatchers);
  }
}
