/*
 * Dagger component for one auth feature instance, built from InitAuthDependencies plus
 * AuthFeatureModule, so bindings scoped with AuthFeatureScope are shared within that instance.
 */
package com.yandex.pay.inapps.feature.auth.impl.internal.di

import com.yandex.pay.inapps.core.di.feature.FeatureComponent
import com.yandex.pay.inapps.feature.auth.api.AuthFeature
import com.yandex.pay.inapps.feature.auth.impl.api.dependencies.InitAuthDependencies
import com.yandex.pay.inapps.feature.auth.impl.internal.presentation.AuthViewModel
import dagger.Component

@Component(dependencies = [InitAuthDependencies::class], modules = [AuthFeatureModule::class])
@AuthFeatureScope
internal interface AuthFeatureComponent : FeatureComponent {

    /**
     * AuthFragment builds a component through this factory when the registry holds no live cached
     * one.
     */
    @Component.Factory
    public interface Factory {
        public fun create(
            dependencies: InitAuthDependencies,
        ): AuthFeatureComponent
    }

    public val authFeature: AuthFeature
    /**
     * AuthFragment reads this to create AuthViewModel, choosing the create overload by factory
     * kind.
     */
    public val viewModelFactory: AuthViewModel.Factory
}
