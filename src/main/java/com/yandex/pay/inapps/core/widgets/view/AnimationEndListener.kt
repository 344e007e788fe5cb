/*
 * Wraps a no-argument callback as an animator listener, calling it from both end-notification
 * overloads before handing the event on to the adapter.
 */
package com.yandex.pay.inapps.core.widgets.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class AnimationEndListener(private val onEnd: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        onEnd()
        super.onAnimationEnd(animation)
    }

    override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        onEnd()
        super.onAnimationEnd(animation, isReverse)
    }
}
