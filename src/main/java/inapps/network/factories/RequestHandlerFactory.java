/*
 * Builds YPayApiImpl instances from a NetworkRouter, a RequestsLogger and a Serializer, each taken
 * from its own provider when get() is called.
 */
package inapps.network.factories;

import com.yandex.pay.inapps.core.network.logger.RequestsLogger;
import com.yandex.pay.inapps.core.network.serializer.Serializer;

import dagger.internal.Factory;

import javax.inject.Provider;

import network.NetworkRouter;

public final class RequestHandlerFactory implements Factory<YPayApiImpl> {
  private final Provider<NetworkRouter> networkClientProvider;

  private final Provider<RequestsLogger> loggerProvider;

  private final Provider<Serializer> serializerProvider;

  public RequestHandlerFactory(Provider<NetworkRouter> networkClientProvider,
      Provider<RequestsLogger> loggerProvider, Provider<Serializer> serializerProvider) {
    this.networkClientProvider = networkClientProvider;
    this.loggerProvider = loggerProvider;
    this.serializerProvider = serializerProvider;
  }

  /**
   * Only stores the providers, so no dependency is resolved until get() runs.
   */
  public static RequestHandlerFactory create(
      Provider<NetworkRouter> networkClientProvider, Provider<RequestsLogger> loggerProvider,
      Provider<Serializer> serializerProvider) {
    return new RequestHandlerFactory(networkClientProvider, loggerProvider, serializerProvider);
  }

  /**
   * Builds the client directly from dependencies that are already available, without going through
   * the providers.
   */
  public static YPayApiImpl newInstance(NetworkRouter networkClient,
      RequestsLogger logger, Serializer serializer) {
    return new YPayApiImpl(networkClient, logger, serializer);
  }

  @Override
  public YPayApiImpl get() {
    // Providers are resolved in the order router, logger, serializer, which matches the
    // constructor's parameter order, and a new client is created on each call.
    return newInstance(networkClientProvider.get(), loggerProvider.get(), serializerProvider.get());
  }
}
