/*
 * Strips the click action from an accessibility node and marks the node non-clickable, so
 * accessibility services stop offering a tap on it. ContactEditText applies it to its title, which
 * still reacts to real touches.
 */
package com.yandex.pay.inapps.base.presentation.views.contact

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

internal object AccessibilityInitializer : (AccessibilityNodeInfoCompat) -> Unit {

    override fun invoke(view: AccessibilityNodeInfoCompat) {
        with(view) {
            removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
            isClickable = false
        }
    }
}
