package example

import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The host activity starts under Robolectric with the packed library resources (its AppCompat theme). */
@RunWith(RobolectricTestRunner::class)
class HostStartTest {
    @Test
    fun hostActivityResumesUnderAppCompatTheme() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
    }
}
