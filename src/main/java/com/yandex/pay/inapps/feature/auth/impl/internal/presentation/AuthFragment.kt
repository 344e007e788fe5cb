/*
 * Hosts sign-in on screen: it obtains or builds the auth Dagger component, creates AuthViewModel
 * through it, and launches SDK screens when the view model emits side effects. Components are
 * cached in the host's registry under AuthFeature's class as WeakReferences, so a component still
 * held elsewhere is reused instead of rebuilt. The view model registers both activity result
 * launchers in onViewCreated before super.onViewCreated runs, and handleSideEffect then uses them.
 */
package com.yandex.pay.inapps.feature.auth.impl.internal.presentation

import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.viewModels
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.feature.auth.api.AuthFeature
import com.yandex.pay.inapps.feature.auth.impl.api.dependencies.InitAuthDependencies
import com.yandex.pay.inapps.feature.auth.impl.internal.di.AuthFeatureComponent
import com.yandex.pay.inapps.feature.auth.impl.internal.di.DaggerAuthFeatureComponent
import delegates.LauncherDelegateFactory
import app.features2.getComponentsStore
import app.features2.getProjectFeatureDependencies
import java.lang.ref.WeakReference
import mvi.ui.MviFragment
import resourceids.ArrayIds
import app.resourceids.layouts.LayoutIds
import app.oauth.OAuthScope
import auth.AuthState
import app.viewmodel.ViewModelSavedStateFactory

internal class AuthFragment : MviFragment<AuthState, AuthSideEffect>(LayoutIds.layoutMain) {

    /**
     * Both launchers are assigned in onViewCreated from the view model and used only in
     * handleSideEffect.
     */
    private var authLauncher: ActivityResultLauncher<OAuthScope> by LauncherDelegateFactory.create()
    private var selectUserLauncher: ActivityResultLauncher<OAuthScope> by LauncherDelegateFactory.create()

    override val viewModel: AuthViewModel by viewModels {
        val dependencies = getProjectFeatureDependencies()
        val registry = getComponentsStore()
        // Берём закэшированный компонент фичи или создаём и кэшируем новый
        val component = try {
            val authDependencies = dependencies as InitAuthDependencies
            // Entries are WeakReferences, so once a component is no longer strongly held, get()
            // returns null and a new component is built and stored.
            val cached = (registry.map[AuthFeature::class.java] as WeakReference<*>?)?.get() as? AuthFeatureComponent
            cached ?: DaggerAuthFeatureComponent.factory().create(authDependencies).also {
                registry.map[AuthFeature::class.java] = WeakReference(it)
            }
        } catch (e: ClassCastException) {
            // Replaces the cast failure with a message naming the interface the host's
            // dependencies must implement.
            throw ClassCastException(
                "ProjectFeatureDependencies must implement ${InitAuthDependencies::class.java} to use this feature"
            )
        }
        val viewModelFactory: IViewModelFactory<AuthViewModel> = (component as AuthFeatureComponent).viewModelFactory
        // The factory kind decides whether the view model is created without arguments or with the
        // fragment's SavedStateHandle.
        ViewModelSavedStateFactory(this, arguments) { savedStateHandle ->
            when (viewModelFactory) {
                is IViewModelFactory.IEmptyArgsViewModelFactory -> viewModelFactory.create()
                is IViewModelFactory.ISavedStateHandleViewModelFactory -> viewModelFactory.create(savedStateHandle)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs on every view creation, so a recreated view gets launchers registered against this
        // fragment again.
        authLauncher = viewModel.registerAuthLauncher(this)
        selectUserLauncher = viewModel.registerSelectUserLauncher(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun handleSideEffect(sideEffect: AuthSideEffect) {
        when (sideEffect) {
            // Both launchers receive the same scope built from the supported packages resource.
            AuthSideEffect.LaunchAuth -> authLauncher.launch(getSupportedPackages())
            AuthSideEffect.LaunchSelectUser -> selectUserLauncher.launch(getSupportedPackages())
        }
    }

    private fun getSupportedPackages(): OAuthScope {
        // With no attached context this yields an empty set, so a detached fragment launches with
        // OAuthScope(emptySet()); duplicate entries in the array collapse in toSet.
        val supportedPackages = context
            ?.resources
            ?.getStringArray(ArrayIds.supportedPackages)
            ?.toSet()
            ?: emptySet()
        return OAuthScope(supportedPackages)
    }
}
