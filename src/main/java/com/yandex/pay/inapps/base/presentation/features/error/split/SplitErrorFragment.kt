/*
 * Full-screen error screen that renders one of two SplitError states, each as a title, a message
 * and an icon. The view model comes from viewModels with a factory built through the error
 * component that RootComponent provides. ViewModelSavedStateFactory receives the fragment
 * arguments and the current back-stack entry arguments, and it picks a create overload by the kind
 * of factory. Both buttons only call goBack on the view model. Click listeners are set in
 * onViewCreated, and renderState fills the bound views.
 */
package com.yandex.pay.inapps.base.presentation.features.error.split

import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.di.RootComponent
import com.yandex.pay.inapps.base.R
import app.binding.ButtonSummaryBinding
import com.yandex.pay.inapps.base.presentation.features.error.split.model.SplitError
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import mvi.ui.MviFragment
import resourceids.ColorIds
import ui.utils.isNightMode
import app.fragment.binding.viewBinding
import app.viewmodel.ViewModelSavedStateFactory

internal class SplitErrorFragment :
    MviFragment<SplitError, Unit>(layoutId = R.layout.ypay_fragment_error) {

    // The view-model factory is taken from the error component of the hosting activity
    override val viewModel: SplitErrorViewModel by viewModels(
        factoryProducer = {
            val component = lazyComponent {
                (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this).rootComponent as RootComponent)
                    .errorComponentFactory
                    .create()
            }.value
            val factory: IViewModelFactory<SplitErrorViewModel> = component.viewModelFactory()
            ViewModelSavedStateFactory(
                this,
                arguments,
                findNavController().currentBackStackEntry?.arguments
            ) { savedStateHandle ->
                when (factory) {
                    is IViewModelFactory.IEmptyArgsViewModelFactory<*> -> factory.create()
                    is IViewModelFactory.ISavedStateHandleViewModelFactory<*> -> factory.create(savedStateHandle)
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }
    )

    /**
     * Binds ButtonSummaryBinding to the fragment's view, so it is only usable once that view
     * exists, as in onViewCreated and renderState.
     */
    private val binding by viewBinding(ButtonSummaryBinding::bind)
    /**
     * The primary and secondary buttons do the same thing, and neither depends on the clicked
     * view.
     */
    private fun onPrimaryClick(v: View) {
        viewModel.goBack()
    }

    private fun onSecondaryClick(v: View) {
        viewModel.goBack()
    }

    /**
     * Passing a null theme loads the drawable without any theme attributes.
     */
    private fun setImage(@DrawableRes image: Int) {
        binding.iconImage.setImageDrawable(ResourcesCompat.getDrawable(resources, image, null))
    }

    /**
     * The title goes into secondaryText and the subtitle into primaryText, so layout roles and
     * argument names are swapped.
     */
    private fun setTitles(@StringRes title: Int, @StringRes subtitle: Int) {
        binding.run {
            secondaryText.setText(getString(title))
            primaryText.setText(getString(subtitle))
        }
    }

    /**
     * The color and text flag passed in are ignored. The bar always uses ColorIds.privacyText,
     * with dark text in day mode and light text in night mode.
     */
    override fun applyStatusBar(statusBarColor: Int, isDarkText: Boolean) {
        super.applyStatusBar(
            ColorIds.privacyText,
            isDarkText = !requireContext().resources.isNightMode()
        )
    }

    /**
     * Listeners are attached before the base class finishes its view setup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.mainButton.setOnClickListener(::onPrimaryClick)
        binding.backButton.setOnClickListener(::onSecondaryClick)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The when has no else branch, so adding a SplitError case makes this fail to compile until it
     * is rendered here.
     */
    override fun renderState(state: SplitError) {
        when (state) {
            SplitError.Unknown -> {
                setTitles(title = R.string.ypay_split_error_title, subtitle = R.string.ypay_split_error_message)
                setImage(image = R.drawable.ypay_ic_split_error)
            }

            // The TFA failure reuses the barcode error strings but has its own icon.
            SplitError.TfaFailed -> {
                setTitles(title = R.string.ypay_barcode_error_title, subtitle = R.string.ypay_barcode_error_message)
                setImage(image = R.drawable.ypay_ic_tfa_error)
            }
        }
    }
}
