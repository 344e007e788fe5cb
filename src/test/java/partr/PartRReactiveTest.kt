/*
 * Tests two behaviours of the reactive Single that the session wait relies on. The first source is
 * built with Single.create and only sets a dispose hook, so it never emits and released can only
 * become true through disposal. The second test disposes a subscription right away and checks that
 * its value never arrives.
 */
package partr

import example.PartRStart.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.delay
import ru.rustore.sdk.reactive.single.onErrorResumeNext
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.single.subscribeOn
import ru.rustore.sdk.reactive.single.timeout
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

/** The session wait rests on these: a source that never answers times out, and the wait is undone. */
@RunWith(RobolectricTestRunner::class)
class PartRReactiveTest {
    @Test
    fun aSilentSourceTimesOutAndIsDisposedThenTheFallbackAnswers() {
        val released = AtomicBoolean(false)
        // Never calls onSuccess or onError; released records that the timeout disposed it.
        val silent = Single.create<String> { emitter -> emitter.setOnDispose { released.set(true) } }
        try {
            await(silent.timeout(50, TimeUnit.MILLISECONDS))
            fail("a silent source gave a result")
        } catch (expected: TimeoutException) {
        }
        assertTrue(released.get())

        // onErrorResumeNext replaces the TimeoutException with a Single of "anonymous".
        val fallback = silent.timeout(50, TimeUnit.MILLISECONDS).onErrorResumeNext { Single.just("anonymous") }
        assertEquals("anonymous", await(fallback))
    }

    @Test
    fun aDisposedSubscriptionGetsNothing() {
        val delivered = AtomicBoolean(false)
        // Disposed right after subscribing; the 300 ms sleep gives the delayed value time to
        // arrive if disposal had not stopped it.
        val handle = Single.just("late").subscribeOn(Dispatchers.io).delay(100).subscribe(onSuccess = { delivered.set(true) })
        handle.dispose()
        Thread.sleep(300)
        assertEquals(false, delivered.get())
    }
}
