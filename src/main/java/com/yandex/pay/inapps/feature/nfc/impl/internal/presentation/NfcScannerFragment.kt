/*
 * Shows an NFC scanning screen and sends the scanned result back to whoever opened it. The view
 * model is built lazily from a feature component that is kept weakly in a shared components store
 * and rebuilt when it is gone. Each view creation creates the router, starts the NFC controller
 * and launches two collectors on the view lifecycle. The collectors forward each scan result as a
 * fragment result and switch the two layouts as the controller state changes. The system back
 * press and the back button both go to the view model's onBackPressed.
 */
package com.yandex.pay.inapps.feature.nfc.impl.internal.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.navigation.extensions.BottomSheetFragment
import com.yandex.pay.inapps.feature.nfc.api.NfcFeature
import com.yandex.pay.inapps.feature.nfc.api.NfcFeatureDependencies
import com.yandex.pay.inapps.feature.nfc.impl.R
import com.yandex.pay.inapps.feature.nfc.impl.databinding.YpayFragmentNfcScanBinding
import com.yandex.pay.inapps.feature.nfc.impl.internal.di.DaggerNfcFeatureComponent
import com.yandex.pay.inapps.feature.nfc.impl.internal.di.NfcFeatureComponent
import com.yandex.pay.inapps.feature.nfc.impl.internal.tools.NfcScanState
import app.features2.getComponentsStore
import app.features2.getProjectFeatureDependencies
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mainButton.MainButtonViewState
import stringids.StringRes
import app.fragment.binding.viewBinding
import app.viewmodel.ViewModelSavedStateFactory
import java.lang.ref.WeakReference

/**
 * Here hasHolder() decides whether the root view gets full height, which flag the router is
 * created with, and whether transitions are set up.
 */
internal class NfcScannerFragment : Fragment(), BottomSheetFragment {

    private val binding by viewBinding(YpayFragmentNfcScanBinding::bind)
    /**
     * The factory lambda runs only when viewModel is first read, which may be in the back-press
     * callback rather than in onViewCreated.
     */
    private val viewModel: NfcScannerViewModel by viewModels {
        val dependencies = getProjectFeatureDependencies()
        val componentsStore = getComponentsStore()
        // The feature component is cached weakly in the store and created on first use
        val component = try {
            // If the project dependencies do not implement NfcFeatureDependencies, this cast
            // throws, and the catch below throws again with a readable message.
            val nfcDependencies = dependencies as NfcFeatureDependencies
            // The store keeps only a WeakReference, so get() returns null once the component has
            // been collected. For example, a second screen opened while the first still holds the
            // component reuses it, and after collection a new one is created and stored.
            val cached = (componentsStore.map[NfcFeature::class.java] as WeakReference<*>?)?.get()
            // A stored value of another type falls through to creating a new component instead of
            // failing.
            cached as? NfcFeatureComponent
                ?: DaggerNfcFeatureComponent.factory().createComponent(nfcDependencies).also { created ->
                    componentsStore.map[NfcFeature::class.java] = WeakReference(created)
                }
        } catch (e: ClassCastException) {
            throw ClassCastException(
                "ProjectFeatureDependencies must implement ${NfcFeatureDependencies::class.java} to use this feature"
            )
        }
        // The kind of factory decides whether the view model receives the SavedStateHandle or is
        // created without arguments.
        val viewModelFactory: IViewModelFactory<NfcScannerViewModel> = component.getScannerViewModelFactory()
        ViewModelSavedStateFactory(this, arguments) { savedStateHandle ->
            when (viewModelFactory) {
                is IViewModelFactory.IEmptyArgsViewModelFactory -> viewModelFactory.create()
                is IViewModelFactory.ISavedStateHandleViewModelFactory -> viewModelFactory.create(savedStateHandle)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is tied to this fragment's lifecycle, so it is removed with the fragment.
        // While it is active, every system back press goes to the view model.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            viewModel.onBackPressed()
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The view is inflated with attachToRoot false because the framework attaches the returned
        // view itself.
        val rootView = inflater.inflate(R.layout.ypay_fragment_nfc_scan, container, false)
        val isInsideTransitionContainer = hasHolder()
        if (isInsideTransitionContainer) {
            applyFullHeight(rootView)
        }
        return rootView
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // This runs on every view creation, so a recreated view creates the router again with the
        // current hasHolder() value.
        viewModel.createRouter(hasBottomSheet = hasHolder())

        viewModel.nfcController.start()

        // Results are collected in the view's lifecycleScope, so collection ends when the view is
        // destroyed and a recreated view starts a single new collector.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            viewModel.nfcController.results.collect {
                // The switch to Main is needed because setFragmentResult and the view model calls
                // act on fragment and UI state.
                withContext(Dispatchers.Main) {
                    // These keys must match the ones the caller listens for. Each result is
                    // delivered and then onSuccessClosed is called, once per emitted result.
                    setFragmentResult(
                        requestKey = "nfc_fragment_request_key",
                        result = bundleOf("nfc_fragment_bundle_key" to it),
                    )
                    viewModel.onSuccessClosed()
                }
            }
        }

        binding.backButton.setOnClickListener {
            viewModel.onBackPressed()
        }
        binding.ypayDisabledLayout.settingsButton.setStatus(MainButtonViewState.ButtonState.ENABLED)


        // create can return null, so the image may get no drawable, and start is then skipped by
        // the safe call.
        val animatedDrawable = AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.ypay_nfc_progress)
        binding.ypayEnabledLayout.ypayProgressImage.setImageDrawable(animatedDrawable)
        animatedDrawable?.start()

        binding.ypayDisabledLayout.settingsButton.setOnClickListener {
            viewModel.onHelpPressed()

            // The help event is reported first. Any failure to open NFC settings, such as no
            // activity handling the action, is swallowed so the click cannot crash the screen.
            runCatching {
                val intent = Intent(android.provider.Settings.ACTION_NFC_SETTINGS)
                startActivityWithBrandSafety(this, intent)
            }
        }

        binding.cancelButton.setOnClickListener {
            viewModel.onCancelPressed()
        }

        observeNfcState()

        if (hasHolder()) {
            setupTransitions()
        }
    }

    private fun observeNfcState() {
        // State is collected on Main because each branch changes view visibility and text
        // directly.
        viewLifecycleOwner.lifecycleScope.launch(context = Dispatchers.Main) {
            viewModel.nfcController.state.collect { state ->

                when (state) {

                    NfcScanState.NfcScanningState -> {
                        binding.ypayDisabledLayout.root.visibility = View.VISIBLE
                        binding.ypayEnabledLayout.root.visibility = View.INVISIBLE

                        viewModel.onNfcStateChanged(isNfcAvailable = false)
                    }

                    // Success shows the enabled layout with the success text and hides the
                    // progress animation.
                    NfcScanState.NfcSuccessState -> {
                        binding.ypayDisabledLayout.root.visibility = View.INVISIBLE
                        binding.ypayEnabledLayout.root.visibility = View.VISIBLE

                        binding.ypayEnabledLayout.ypayEnabledTitle.setText(StringRes.nfcSuccessText)
                        binding.ypayEnabledLayout.ypayProgressImage.visibility = View.INVISIBLE

                        viewModel.onNfcStateChanged(isNfcAvailable = true)
                    }

                    // Failure hides both layouts and sends no event to the view model.
                    NfcScanState.NfcFailureState -> {
                        binding.ypayDisabledLayout.root.visibility = View.INVISIBLE
                        binding.ypayEnabledLayout.root.visibility = View.INVISIBLE
                    }

                    // Idle shows the enabled layout with the scanning text and a visible progress
                    // animation.
                    NfcScanState.NfcIdleState -> {

                        binding.ypayDisabledLayout.root.visibility = View.INVISIBLE
                        binding.ypayEnabledLayout.root.visibility = View.VISIBLE

                        binding.ypayEnabledLayout.ypayEnabledTitle.setText(StringRes.nfcScanningText)
                        binding.ypayEnabledLayout.ypayProgressImage.visibility = View.VISIBLE

                        viewModel.onLearnMoreClicked()
                    }
                }

            }
        }
    }

    companion object {
        // Starts the activity after reporting the intent to the brand safety tracker
        @JvmStatic
        fun startActivityWithBrandSafety(fragment: Fragment, intent: Intent?) {
            // A null intent returns without doing anything.
            if (intent == null) {
                return
            }
            // startActivity can throw when no activity matches the intent. The caller in
            // onViewCreated wraps this call in runCatching.
            fragment.startActivity(intent)
        }
    }
}
