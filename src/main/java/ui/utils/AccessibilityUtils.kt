/*
 * Extensions that replace a view's accessibility delegate to adjust the node it reports. Each call
 * replaces any delegate set earlier on the same view, so only the last of these helpers takes
 * effect.
 */
package ui.utils

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * Makes accessibility services see the view as the given class, by its fully qualified name.
 */
internal fun View.setAccessibilityLabelFromClass(clazz: Class<*>) {
    ViewCompat.setAccessibilityDelegate(
        this,
        object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // super runs first, so the default node values are filled before the class name is
                // set.
                info.className = clazz.name
            }
        }
    )
}

internal fun View.setAccessibilityInfo(infoFun: (AccessibilityNodeInfoCompat) -> Unit) {
    ViewCompat.setAccessibilityDelegate(
        this,
        object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // infoFun runs after the defaults, so its changes win.
                infoFun(info)
            }
        }
    )
}

internal fun View.setAccessibilityEnabled(enabled: Boolean) {
    setEnabledState(enabled)
    isClickable = false
}
