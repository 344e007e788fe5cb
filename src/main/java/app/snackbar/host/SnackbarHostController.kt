/*
 * Shows snackbars in response to events from a snackbar channel, which are collected in the given
 * scope once observeSnackbarEvents is called. Each snackbar attaches to a visible dialog fragment
 * under the nav host when there is one, otherwise to the host view group. If no snackbar can be
 * built, a toast shows the title instead. Indefinite snackbars are remembered by title resource so
 * that a later discard event can dismiss them.
 */
package app.snackbar.host

import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.snackbar.ui.createSnackbar
import com.google.android.material.snackbar.Snackbar
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataObserver
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SnackbarHostController(
    private val hostViewGroup: ViewGroup,
    private val lifecycleScope: CoroutineScope,
    private val snackbarDataChannel: SnackbarDataObserver,
    private val navHostFragment: NavHostFragment
) {
    /**
     * Keyed by title resource id, so only the latest indefinite snackbar per title is kept and
     * reachable by a discard.
     */
    private val activeSnackbars = mutableMapOf<Int, Snackbar>()

    fun observeSnackbarEvents() {
        lifecycleScope.launch {
            snackbarDataChannel.events.collect(SnackbarEventCollector(this@SnackbarHostController))
        }
    }

    internal fun removeSnackbar(id: Int) {
        // Removing before dismissing makes a repeated discard for the same id do nothing.
        activeSnackbars.remove(id)?.dismiss()
    }

    private fun findVisibleDialogFragment(fragments: List<Fragment>): Fragment? {
        return fragments.firstOrNull { it is DialogFragment && it.isVisible }
    }

    internal fun showSnackbar(event: SnackbarEvent.Show) {
        val fragments = navHostFragment.childFragmentManager.fragments
        val dialogFragment = findVisibleDialogFragment(fragments)

        // A visible dialog sits above the host, so its view is preferred; a dialog that has no
        // view falls back to the host view group.
        val targetView = dialogFragment?.view ?: hostViewGroup

        val snackbar = targetView.createSnackbar(event)
        // createSnackbar returns null when Snackbar.make finds no usable parent above targetView.
        if (snackbar == null) {
            Toast.makeText(targetView.context, event.titleRes, Toast.LENGTH_SHORT).show()
            return
        }

        // Indefinite snackbars are kept so that a later discard event can dismiss them.
        if (event.duration == Snackbar.LENGTH_INDEFINITE) {
            activeSnackbars[event.titleRes] = snackbar
        }
        snackbar.show()
    }
}
