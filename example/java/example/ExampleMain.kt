package example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Runs [ExampleActivity] under Robolectric and prints what each part's start returned (see README). */
@RunWith(RobolectricTestRunner::class)
class ExampleMain {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        println("example: ${activity.results.size} results")
        activity.results.forEach { println("example: $it") }
    }
}
