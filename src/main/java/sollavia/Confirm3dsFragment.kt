/*
 * A screen fragment that shows a title and subtitle and, when the state asks for a 3DS challenge,
 * loads the challenge page in a web view inside its layout. Each render applies the description
 * first and then the web view state, where only Open3DS acts. The web view facade is made once,
 * put where the layout's stub was and kept until the view is destroyed. The back button sends the
 * close event to the view model. Subclasses supply the web view facade provider.
 */
package sollavia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.fragment.binding.viewBinding
import com.yandex.pay.inapps.base.R
import app.binding.PayFooterBinding
import com.yandex.pay.inapps.base.presentation.sollavia.Confirm3dsSideEffect
import com.yandex.pay.inapps.base.presentation.sollavia.Confirm3dsUiState
import com.yandex.pay.inapps.feature.webview.api.WebViewFacade
import com.yandex.pay.inapps.feature.webview.api.WebViewFacadeProvider
import com.yandex.pay.inapps.feature.webview.api.postmessages.PayJavascriptInterface
import com.yandex.pay.inapps.presentation.features.paymentflow.sollavia.PaymentConfirm3dsViewModel
import kotlinx.coroutines.launch
import mvi.ui.MviFragment
import ui.utils.setTextOrHide

internal abstract class Confirm3dsFragment : MviFragment<State, Confirm3dsSideEffect>() {

    abstract override val viewModel: PaymentConfirm3dsViewModel

    private val binding: PayFooterBinding by viewBinding(PayFooterBinding::bind)

    /**
     * Null until the first Open3DS render and again after the view is destroyed; while set, its
     * view sits in the layout in place of the stub.
     */
    private var webViewFacade: WebViewFacade? = null
    private var inlineMode = false

    override fun renderState(state: State) {
        applyDescription(state.description)
        handleUiState(state.confirm3dsUiState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.ypay_fragment_sollavia, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        destroyFacade()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }

    private fun handleUiState(state: Confirm3dsUiState) {
        // Idle needs nothing; any state other than Open3DS is also ignored.
        if (state is Confirm3dsUiState.Idle) return
        if (state is Confirm3dsUiState.Open3DS) loadWebView(state)
    }

    private fun loadWebView(state: Confirm3dsUiState.Open3DS) {
        // createFacade suspends, so the work runs in a coroutine tied to the fragment's lifecycle.
        lifecycleScope.launch {
            // Reuses the existing facade, so the web view is created and inserted only once while
            // it is kept.
            // The state names the page's message interfaces only; nothing in the tree handles their
            // messages, so none is registered.
            val facade = webViewFacade ?: createFacade(emptyList())
            webViewFacade = facade
            // A null url means nothing has loaded yet, so later Open3DS renders with the kept
            // facade do not reload, even with a different challengeUrl.
            if (facade.url == null) facade.loadUrl(
                url = state.challengeUrl,
                headers = state.additionalHttpHeaders,
                cookies = state.additionalCookies
            )
        }
    }

    // Creates the web view facade and puts its view in place of the stub.
    private suspend fun createFacade(
        postMessageJavascriptInterfaces: List<PayJavascriptInterface>,
    ): WebViewFacade {
        val facade = createWebViewFacadeProvider().getFacade()
        facade.init(
            context = requireView().context,
            javaScriptInterfaces = postMessageJavascriptInterfaces,
        )
        // The root view is cast to ViewGroup and used as the stub's parent.
        replaceStub(requireView().findViewById<View>(R.id.ypayWebviewStub)!!, facade.view, requireView() as ViewGroup)

        return facade
    }

    private fun replaceStub(stub: View, view: View, parent: ViewGroup) {
        // The web view takes the stub's index and layout params, so a stub at index 2 is removed
        // and the web view is added at index 2 with the same sizing.
        val index = parent.indexOfChild(stub)
        parent.removeViewInLayout(stub)
        parent.addView(view, index, stub.layoutParams)
    }

    private fun destroyFacade() {
        // Clearing the reference makes the next Open3DS after the view is recreated build and
        // insert a new facade.
        webViewFacade?.destroy()
        webViewFacade = null
    }

    private fun bindClickListeners() {
        binding.backButton.setOnClickListener { handleCloseClick(it) }
    }

    private fun handleCloseClick(view: View) {
        viewModel.onCloseClick()
    }

    private fun applyDescription(description: Description) = with(binding) {
        titleText.setTextOrHide(description.title)
        subtitleText.setTextOrHide(description.subTitle)
    }

    /**
     * Called each time a facade is created, which is once per view while the facade is kept.
     */
    protected abstract fun createWebViewFacadeProvider(): WebViewFacadeProvider
    protected open fun isInlineMode(): Boolean = inlineMode
}
