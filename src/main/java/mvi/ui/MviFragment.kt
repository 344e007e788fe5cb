/*
 * Base fragment that wires a router-aware view model to its screen. Once the view exists, it
 * subscribes renderState and handleSideEffect (no-ops by default) through the view lifecycle, sets
 * status bar color and icon contrast, and turns system bar insets into view margins. The back
 * button is routed to viewModel.goBack from onAttach, so viewModel must be usable before the view
 * is created.
 */
package mvi.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import app.resourceids.StringIds
import store.observeOnLifecycle
import ui.utils.isNightMode

@Suppress("TooManyFunctions")
abstract class MviFragment<STATE : Any, SIDE_EFFECT : Any> : Fragment, OnApplyWindowInsetsListener {
    protected abstract val viewModel: RouterViewModel<STATE, SIDE_EFFECT>

    protected open fun renderState(state: STATE) {}

    protected open fun handleSideEffect(sideEffect: SIDE_EFFECT) {}

    @ColorRes
    private val statusBarColor: Int = StringIds.expiryHint

    protected open val useTopInset: Boolean = true

    protected open fun applyStatusBar(@ColorRes statusBarColor: Int, isDarkText: Boolean) {
        requireActivity().window.statusBarColor = requireContext().getColor(statusBarColor)

        val windowInsetsController =
            WindowCompat.getInsetsController(
                requireActivity().window,
                requireActivity().window.decorView
            )
        windowInsetsController.isAppearanceLightStatusBars = isDarkText
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Subclasses set useTopInset to false to keep the top margin at zero, for example so
        // content draws under the status bar.
        val topInset = if (useTopInset) systemInsets.top else 0
        val bottomInset = systemInsets.bottom
        val rightInset = systemInsets.right
        val leftInset = systemInsets.left

        // The cast throws ClassCastException if the parent gives this view layout params without
        // margins.
        val clp = view.layoutParams as ViewGroup.MarginLayoutParams
        clp.setMargins(leftInset, topInset, rightInset, bottomInset)
        view.layoutParams = clp

        // Returns the insets with system bars set to the values just applied, so a zeroed top also
        // reaches later listeners as zero.
        return WindowInsetsCompat.Builder(insets)
            .setInsets(
                WindowInsetsCompat.Type.systemBars(),
                Insets.of(leftInset, topInset, rightInset, bottomInset)
            )
            .build()
    }

    constructor() : super()
    constructor(@LayoutRes layoutId: Int) : super(layoutId)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner, so the callback stops handling back
        // presses once the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            viewModel.goBack()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewCompat.setOnApplyWindowInsetsListener(view, this)
        val isDarkMode = requireContext().resources.isNightMode()
        // Light mode asks for dark status bar icons, and night mode asks for light ones.
        applyStatusBar(statusBarColor, !isDarkMode)

        viewModel.observeOnLifecycle(
            lifecycleOwner = viewLifecycleOwner,
            onState = this::renderState,
            onSideEffect = this::handleSideEffect
        )
    }
}
