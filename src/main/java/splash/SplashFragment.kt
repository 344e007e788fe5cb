/*
 * Base loader screen whose lifecycle drives the view model's loading flag: the flag is set on
 * resume and cleared on pause. The back button asks the view model to go back.
 */
package splash

import android.os.Bundle
import android.view.View
import app.binding.LoaderBinding
import app.fragment.binding.viewBinding
import mvi.ui.MviFragment

internal abstract class SplashFragment<DATA> : MviFragment<SplashState, RouterEvent>(R.layout.loader_backend_screen) {

    abstract override val viewModel: SplashViewModel2<DATA>

    /**
     * Bound from the fragment's view, so it is only usable once the view exists.
     */
    private val binding: LoaderBinding by viewBinding(LoaderBinding::bind)

    override fun onResume() {
        super.onResume()
        viewModel.showLoading()
    }

    override fun onPause() {
        super.onPause()
        viewModel.hideLoading()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
    }

    private fun bindListeners() {
        binding.backButton.setOnClickListener(::onClick)
    }

    /**
     * The unused View parameter makes the method fit the click listener reference.
     */
    private fun onClick(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.goBack()
    }
}
