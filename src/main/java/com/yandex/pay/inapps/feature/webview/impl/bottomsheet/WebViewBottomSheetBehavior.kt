package com.yandex.pay.inapps.feature.webview.impl.bottomsheet

import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The behavior of the sheet that holds a web view: it takes touches from its child only while a
 * web view has turned that on.
 */
class WebViewBottomSheetBehavior : BottomSheetBehavior<View>() {

    private var interceptTouches = false

    fun setInterceptTouches(intercept: Boolean) {
        interceptTouches = intercept
    }

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: View, event: MotionEvent): Boolean =
        interceptTouches && super.onInterceptTouchEvent(parent, child, event)
}
