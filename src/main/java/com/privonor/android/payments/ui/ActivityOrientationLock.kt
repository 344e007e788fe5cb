package com.privonor.android.payments.ui

import android.content.pm.ActivityInfo

/**
 * The orientation the pay station screen is held in.
 */
enum class ActivityOrientationLock(val requestedOrientation: Int) {
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
}
