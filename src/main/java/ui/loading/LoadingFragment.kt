/*
 * Shows a loading screen with an avatar, a title, a subtitle and an optional back button, all
 * driven by LoadingState. Subclasses supply the store. renderState copies each state field onto
 * the views, and a back-button click calls the store's goBack. The binding needs the view to
 * exist, so the listener is set in onViewCreated.
 */
package ui.loading

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import base.R
import com.yandex.pay.inapps.base.presentation.features.loading.LoadingSideEffect
import app.binding.LoaderScreenBinding
import mvi.ui.MviFragment
import app.fragment.binding.viewBinding

internal abstract class LoadingFragment : MviFragment<LoadingState, LoadingSideEffect>() {

    private val binding by viewBinding(LoaderScreenBinding::bind)

    protected abstract val store: LoadingViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.ypay_fragment_loading, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.backButton.setOnClickListener { onBackButtonClick(it) }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun renderState(state: LoadingState) {
        super.renderState(state)

        setAvatar(state.avatarDrawable)
        setTitles(state.titleId, state.subTitleId)
        setBackButtonVisible(state.isBackButtonEnabled)
    }

    private fun onBackButtonClick(view: View) {
        store.goBack()
    }

    private fun setAvatar(avatarDrawable: Drawable?) {
        // A null drawable, as in the default state, shows the placeholder from the common
        // resources under the current theme.
        binding.logoImage.setImageDrawable(
            avatarDrawable
                ?: ResourcesCompat.getDrawable(
                    resources,
                    common.R.drawable.avatar_placeholder,
                    requireContext().theme
                )
        )
        // Clipping to the outline cuts the image to the view's outline shape.
        binding.logoImage.clipToOutline = true
    }

    private fun setBackButtonVisible(isBackButtonEnabled: Boolean) {
        binding.backButton.isVisible = isBackButtonEnabled
    }

    private fun setTitles(titleId: Int?, subTitleId: Int?) {
        // A null id clears the text to empty rather than leaving the previous title on screen.
        binding.titleText.text = titleId?.let { requireContext().getString(it) } ?: ""
        binding.subtitleText.text = subTitleId?.let { requireContext().getString(it) } ?: ""
    }
}
