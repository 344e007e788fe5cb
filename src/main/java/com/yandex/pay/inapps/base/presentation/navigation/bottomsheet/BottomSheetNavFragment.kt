/*
 * Shows a nested navigation graph inside a Material bottom sheet dialog and passes results from
 * its screens to whoever opened the sheet. When the dialog is created, it detaches the activity's
 * insets listener, sends back presses to the activity, and publishes OpenedBottomSheetResult under
 * REQUEST_KEY. onDestroy reattaches the activity's insets listener. After the view exists, the
 * view model receives the inner NavController and a navigator whose result callback publishes
 * through that same key, and bundles that child screens send under CHILD_REQUEST_KEY are forwarded
 * unchanged. On cancel, the current child screen may supply one last result.
 */
package com.yandex.pay.inapps.base.presentation.navigation.bottomsheet

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.activity.ComponentDialog
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.binding.LinearFragmentBinding
import com.yandex.pay.inapps.base.presentation.activity.insets.InsetsOwner
import com.yandex.pay.inapps.base.presentation.features.payment.OpenedBottomSheetResult
import com.yandex.pay.inapps.base.presentation.navigation.bottomsheet.extensions.BottomSheetResultSetter
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetContainerHolder
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetResult
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import app.di.RootComponent
import com.yandex.pay.inapps.base.R
import navigation.route.ViewIds
import app.navigation.bottomsheet.BottomSheetNavigatorImpl
import app.navigation.bottomsheet.BottomSheetNavigatorSettings
import app.fragment.binding.viewBinding
import app.viewmodel.ViewModelSavedStateFactory
import window.insets.BaseWindowInsetsHandler
import window.insets.ImeWindowInsetsHandler

internal class BottomSheetNavFragment :
    BottomSheetDialogFragment(), BottomSheetContainerHolder, InsetsOwner,
    BottomSheetResultSetter<OpenedBottomSheetResult> {

    private val binding by viewBinding(LinearFragmentBinding::bind)

    /**
     * The factory gets the bottom-sheet nav component from the activity's root component and
     * creates the model by the factory's kind, with or without a SavedStateHandle. A factory of
     * any other kind throws NoWhenBranchMatchedException. The saved state is built from this
     * fragment's arguments plus the arguments of the current back stack entry.
     */
    private val viewModel: BottomSheetNavViewModel by viewModels(
        factoryProducer = {
            val component = lazyComponent {
                (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this).rootComponent as RootComponent)
                    .bottomSheetNavComponentFactory
                    .create()
            }.value
            val factory: IViewModelFactory<*> = component.viewModelFactory
            ViewModelSavedStateFactory(
                this,
                arguments,
                findNavController().currentBackStackEntry?.arguments,
            ) { savedStateHandle ->
                when (factory) {
                    is IViewModelFactory.IEmptyArgsViewModelFactory<*> -> factory.create()
                    // The model gets the handle supplied for this fragment.
                    is IViewModelFactory.ISavedStateHandleViewModelFactory<*> -> factory.create(savedStateHandle)
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }
    )

    /**
     * Always null, so this fragment never supplies its own result when read as a
     * BottomSheetResultSetter.
     */
    override val result: OpenedBottomSheetResult? = null

    /**
     * Lazy because navController needs the binding and the inner NavHostFragment, so it can only
     * be read after the view exists. It is first touched in onViewCreated.
     */
    private val navigator by lazy {
        BottomSheetNavigatorImpl(
            BottomSheetNavigatorSettings(
                ViewIds.viewIdPrimary,
                navController,
                { this },
                ::dispatchBottomSheetResult,
            )
        )
    }

    /**
     * Like sheetView and containerView, this throws if the dialog has not been created or the view
     * is absent, because of requireDialog and !!.
     */
    override val sheetContainer: View
        get() = requireDialog().findViewById<View>(com.google.android.material.R.id.coordinator)!!

    override val sheetView: View
        get() = requireDialog().findViewById<View>(ViewIds.viewIdPrimary)!!

    override val sheetResources: Resources
        get() = resources

    override val insets: BaseWindowInsetsHandler by lazy {
        ImeWindowInsetsHandler(
            window,
            containerView,
            lifecycleScope,
        )
    }

    private val containerView: View
        get() = requireDialog().findViewById<View>(com.google.android.material.R.id.container)!!

    /**
     * Computed once. On API 30 and above it prefers the dialog's own window and falls back to the
     * activity's window. Below API 30 it always uses the activity's window.
     */
    private val window by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requireDialog().window ?: requireActivity().window
        } else {
            requireActivity().window
        }
    }

    /**
     * Every outgoing result passes through here: the navigator, the initial value in
     * onCreateDialog and the cancel path. So the owner always reads it from BUNDLE_RESULT_KEY
     * under REQUEST_KEY.
     */
    private fun dispatchBottomSheetResult(result: BottomSheetResult) {
        val resultBundle = bundleOf(BUNDLE_RESULT_KEY to result)
        this.publishResult(resultBundle)
    }

    /**
     * The cast throws if the layout's container holds anything other than a NavHostFragment. The
     * binding makes this valid only while the view exists.
     */
    private val navHostFragment: NavHostFragment
        get() = childFragmentManager.findFragmentById(binding.fragmentContainer.id) as NavHostFragment

    private val navController: NavController
        get() = navHostFragment.navController

    private fun publishResult(result: Bundle) {
        setFragmentResult(REQUEST_KEY, result)
    }

    /**
     * Registered on the nav host's child manager, so only screens placed directly in the inner
     * graph reach it. Its lifetime is tied to this fragment's lifecycle.
     */
    private fun listenToChildResults() {
        navHostFragment.childFragmentManager.setFragmentResultListener(
            CHILD_REQUEST_KEY,
            this,
        ) { _, bundle ->
            // We just forward the result to the owner of this fragment
            this.publishResult(bundle)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.ypay_fragment_bottom_sheet_nav, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This local shadows the lazy window property and always uses the dialog's window. The
        // insets handler observes the fragment lifecycle, not the window.
        val window: Window? = requireDialog().window
        window?.apply {
            setWindowAnimations(com.google.android.material.R.style.Animation_Design_BottomSheetDialog)
            lifecycle.addObserver(insets)
        }

        // Both calls depend on navController, so they can only happen once the inflated layout has
        // created the NavHostFragment.
        viewModel.setupNavGraph(navController)
        viewModel.bindNavigator(navigator)

        configureBehavior()
        listenToChildResults()
    }

    /**
     * Runs before onViewCreated. Publishing OpenedBottomSheetResult here gives the owner a value
     * even if the sheet is cancelled before any screen sets one.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            (requireActivity() as InsetsOwner).insets.detachInsetsListener()
            (this as? ComponentDialog)?.let { componentDialog ->
                componentDialog.onBackPressedDispatcher.addCallback(componentDialog) {
                    // Back presses on the dialog go to the activity's back handling instead of the
                    // dialog's default dismissal.
                    requireActivity().onBackPressed()
                }
            }
            // init result value for bottom sheet
            dispatchBottomSheetResult(OpenedBottomSheetResult)
        }

    override fun onDestroy() {
        super.onDestroy()
        (requireActivity() as InsetsOwner).insets.attachInsetsListener()
    }

    /**
     * On cancel, the result comes from the child's primary navigation fragment, if it is a
     * BottomSheetResultSetter with a non-null result. Otherwise this method publishes nothing new,
     * and the owner keeps the last result it received.
     */
    override fun onCancel(dialog: DialogInterface) {
        val fragment = navHostFragment.childFragmentManager.primaryNavigationFragment as? BottomSheetResultSetter<*>
        val result = fragment?.result
        if (result != null) dispatchBottomSheetResult(result)
        // The child's result is published before super.onCancel continues the cancellation.
        super.onCancel(dialog)
    }

    /**
     * Does nothing if the dialog is null. Opens the sheet fully expanded. With skipCollapsed and
     * isHideable both set, a swipe down from expanded hides the sheet instead of stopping at a
     * collapsed height.
     */
    private fun configureBehavior() {
        val dialog = dialog
        if (dialog != null) {
            val behavior = (dialog as BottomSheetDialog).behavior
            with(behavior) {
                state = BottomSheetBehavior.STATE_EXPANDED
                skipCollapsed = true
                isFitToContents = true
                isHideable = true
            }
        }
    }

    /**
     * REQUEST_KEY is what the owner listens on, and CHILD_REQUEST_KEY is what inner screens send
     * on. BUNDLE_RESULT_KEY holds the BottomSheetResult inside bundles built by
     * dispatchBottomSheetResult.
     */
    companion object {
        const val REQUEST_KEY = "REQUEST_KEY"
        const val CHILD_REQUEST_KEY = "CHILD_REQUEST_KEY"
        const val BUNDLE_RESULT_KEY = "BUNDLE_RESULT_KEY"
    }
}
