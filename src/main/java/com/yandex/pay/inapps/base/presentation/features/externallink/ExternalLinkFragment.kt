/*
 * Shows a URL in a web view: the view model supplies the URL and a web view facade through its
 * state, and the fragment attaches that facade's view to the content frame the first time an
 * OpenUrl state arrives. The view model is built from a Dagger component reached through the
 * activity host's root component. Its saved-state handle is fed with the fragment arguments and
 * the current back stack entry's arguments. The facade is kept only while the view exists and is
 * destroyed in onDestroyView.
 */
package com.yandex.pay.inapps.base.presentation.features.externallink

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.di.RootComponent
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import app.fragment.binding.viewBinding
import app.viewmodel.ViewModelSavedStateFactory
import com.yandex.pay.inapps.base.R
import app.binding.FrameContainerBinding
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.feature.webview.api.WebViewFacade
import mvi.ui.MviFragment
import ui.utils.getUsableHeight

internal class ExternalLinkFragment :
    MviFragment<ExternalLinkUiState, ExternalLinkSideEffect>() {

    private val binding by viewBinding(FrameContainerBinding::bind)

    // The view model factory comes from the feature's Dagger component, created from the activity component
    override val viewModel by viewModels<ExternalLinkViewModel> {
        val fragment = this
        val component = fragment.lazyComponent {
            (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, fragment).rootComponent as RootComponent)
                .externalLinkComponentFactory
                .create()
        }.value
        val factory: IViewModelFactory<ExternalLinkViewModel> = component.viewModelFactory
        // The fragment arguments and, when present, the current back stack entry's arguments are
        // passed along; the lambda builds the view model from the resulting SavedStateHandle.
        ViewModelSavedStateFactory(
            fragment,
            fragment.arguments,
            fragment.findNavController().currentBackStackEntry?.arguments,
        ) { savedStateHandle ->
            when (factory) {
                is IViewModelFactory.IEmptyArgsViewModelFactory<*> -> factory.create()
                is IViewModelFactory.ISavedStateHandleViewModelFactory<*> -> factory.create(savedStateHandle)
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }

    private var webViewFacade: WebViewFacade? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.ypay_fragment_external_link, container, false)
        val params = view.layoutParams
        // Replaces the inflated layout's height with the value from getUsableHeight().
        params.height = getUsableHeight()
        view.layoutParams = params
        return view
    }

    private fun attachWebView(webViewFacade: WebViewFacade) =
        webViewFacade.also {
            webViewFacade.init(binding.contentFrame.context, emptyList())
            binding.contentFrame.addView(webViewFacade.view)
        }

    override fun renderState(state: ExternalLinkUiState) {
        when (state) {
            is ExternalLinkUiState.Initial -> Unit
            is ExternalLinkUiState.OpenUrl -> {
                // A held facade is reused on later OpenUrl states, so the web view is attached to
                // the frame once per view; the state's facade is then ignored, but loadUrl still
                // runs for each OpenUrl.
                val facade = webViewFacade ?: attachWebView(state.webviewFacade)
                webViewFacade = facade
                facade.loadUrl(state.url, emptyMap(), emptyList())
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Destroying and clearing the facade with the view means a recreated view attaches the
        // next state's facade afresh.
        webViewFacade?.destroy()
        webViewFacade = null
    }

    companion object
}
