/*
 * Builds the login feature lazily and shares its dependency-injection component through a registry
 * of weak references, so a component still reachable elsewhere is reused and not rebuilt. create
 * returns the feature of the component this factory last got; otherwise createFeature reads the
 * dependencies, looks up or builds the component and stores it.
 */
package app.features

import com.yandex.pay.inapps.core.di.feature.FeatureFactory
import com.yandex.pay.inapps.feature.auth.api.AuthFeature
import com.yandex.pay.inapps.feature.auth.impl.api.dependencies.InitAuthDependencies
import com.yandex.pay.inapps.feature.auth.impl.internal.di.AuthFeatureComponent
import com.yandex.pay.inapps.feature.auth.impl.internal.di.DaggerAuthFeatureComponent
import java.lang.ref.WeakReference
import javax.inject.Provider

class AuthFeatureFactory(
    private val dependenciesProvider: Provider<InitAuthDependencies>,
) : FeatureFactory {

    /**
     * Set by createFeature; once it is set, later create calls skip both the registry and the
     * provider.
     */
    private var component: AuthFeatureComponent? = null

    override fun create(): AuthFeature = component?.authFeature ?: createFeature()

    private fun createFeature(): AuthFeature {
        val dependencies = dependenciesProvider.get()
        val cache = dependencies.componentRegistry
        val componentFactory = DaggerAuthFeatureComponent.factory()
        // Reuse a still-alive component from the shared registry, otherwise create and register a new one.
        val cached = (cache.map[AuthFeature::class.java] as WeakReference<*>?)?.get() as? AuthFeatureComponent
        // If the entry was cleared or holds a different type, the safe cast yields null, so a new
        // component is built and registered.
        val feature = cached ?: componentFactory.create(dependencies = dependencies).also {
            cache.map[AuthFeature::class.java] = WeakReference(it)
        }
        val authComponent = feature as AuthFeatureComponent
        component = authComponent
        return authComponent.authFeature
    }
}
