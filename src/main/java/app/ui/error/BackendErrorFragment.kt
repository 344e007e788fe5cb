/*
 * Shows a backend error screen with the session id and forwards user actions to an abstract
 * BackendErrorStore that subclasses supply. Back presses and taps on the icon call
 * onCancelRequested, and the main button calls onRetryRequested. Tapping the title copies the
 * session id and asks the store for a confirmation snackbar. State and side effects arrive through
 * observeOnLifecycle, which is bound to the view lifecycle owner rather than to the fragment.
 */
package app.ui.error

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import com.yandex.pay.inapps.base.presentation.features.error.BackendErrorSideEffect
import app.binding.MainButtonScreenBinding
import mvi.ui.MviFragment
import resources.R
import store.observeOnLifecycle
import strings.StringRes
import app.fragment.binding.viewBinding

internal abstract class BackendErrorFragment : MviFragment<BackendErrorUiState, BackendErrorSideEffect>(R.layout.ypay_fragment_backend_error) {

    protected abstract val store: BackendErrorStore

    protected val binding by viewBinding(MainButtonScreenBinding::bind)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment is registered as the lifecycle owner, so this back callback is removed when
        // the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            store.onCancelRequested()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupStoreObservers()

        binding.payButton.setOnClickListener {
            store.onRetryRequested()
        }

        binding.icon.setOnClickListener {
            store.onCancelRequested()
        }
    }

    private fun setupStoreObservers() {
        store.observeOnLifecycle(
            lifecycleOwner = viewLifecycleOwner,
            onState = ::renderState,
            onSideEffect = ::handleSideEffect
        )
    }

    override fun renderState(state: BackendErrorUiState) {
        val errorText = getString(StringRes.errorDetails, state.sessionId.value)
        binding.title.text = errorText

        // Tapping the error text copies it to the clipboard
        binding.title.setOnClickListener {
            val clipboardManager = binding.root.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("", state.sessionId.value)
            clipboardManager.setPrimaryClip(clip)

            store.showCopiedSnackbar()
        }
    }

    override fun handleSideEffect(backendErrorSideEffect: BackendErrorSideEffect) {
    }
}
