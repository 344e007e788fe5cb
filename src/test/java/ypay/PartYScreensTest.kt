package ypay

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import app.binding.CoordinatorFragmentBinding
import app.snackbar.SnackbarEventChannel
import app.snackbar.host.SnackbarHostController
import com.google.android.material.snackbar.Snackbar
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import ru.rustore.sdk.pay.R
import strings.StringRes

/**
 * The payment screen's snackbars, hosted the way YPayActivity hosts them: events go through the
 * channel to the controller over the activity's layout.
 */
@RunWith(RobolectricTestRunner::class)
class PartYScreensTest {

    private fun findText(view: View, text: String): TextView? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun noConnectionSnackbarStaysUntilItsTitleIsDiscarded() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        val activity = controller.get()
        activity.setTheme(R.style.Theme_YPay)
        controller.create()
        val binding = CoordinatorFragmentBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
        controller.start().resume()
        val channel = SnackbarEventChannel()
        SnackbarHostController(
            hostViewGroup = binding.root,
            lifecycleScope = activity.lifecycleScope,
            snackbarDataChannel = channel,
            navHostFragment = activity.supportFragmentManager
                .findFragmentById(binding.fragmentContainer.id) as NavHostFragment,
        ).observeSnackbarEvents()
        shadowOf(Looper.getMainLooper()).idle()
        val title = activity.getString(StringRes.noConnectionTitle)

        channel.emit(SnackbarEvent.Show(titleRes = StringRes.noConnectionTitle, duration = Snackbar.LENGTH_INDEFINITE))
        shadowOf(Looper.getMainLooper()).idle()
        val shown = findText(binding.root, title)
        assertNotNull(shown)
        assertEquals(View.VISIBLE, shown!!.visibility)

        // The connection is back: only the title is sent, and the kept snackbar goes away.
        channel.emitTitle(StringRes.noConnectionTitle)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertNull(findText(binding.root, title))
    }
}
