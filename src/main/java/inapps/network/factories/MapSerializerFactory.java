/*
 * Supplies PayApiService instances. On each get() it takes a BaseUrlProvider, a Map and a
 * Serializer from their providers and passes them to the constructor in that order.
 */
package inapps.network.factories;

import com.yandex.pay.inapps.core.network.serializer.Serializer;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class MapSerializerFactory implements Factory<PayApiService> {
  private final Provider<BaseUrlProvider> componentProvider;

  /**
   * The Map is raw, so its key and value types are not checked here.
   */
  private final Provider<Map> mapProvider;

  private final Provider<Serializer> serializerProvider;

  public MapSerializerFactory(Provider<BaseUrlProvider> componentProvider,
      Provider<Map> mapProvider,
      Provider<Serializer> serializerProvider) {
    this.componentProvider = componentProvider;
    this.mapProvider = mapProvider;
    this.serializerProvider = serializerProvider;
  }

  public static MapSerializerFactory create(Provider<BaseUrlProvider> componentProvider,
      Provider<Map> mapProvider,
      Provider<Serializer> serializerProvider) {
    return new MapSerializerFactory(componentProvider, mapProvider, serializerProvider);
  }

  public static PayApiService newInstance(BaseUrlProvider component,
      Map map, Serializer serializer) {
    return new PayApiService(component, map, serializer);
  }

  @Override
  public PayApiService get() {
    // Providers are resolved left to right on every call, and each call builds a new service.
    return newInstance(componentProvider.get(), mapProvider.get(), serializerProvider.get());
  }
}
