package com.privonor.android.payments.ui

/**
 * Where the pay station page is shown.
 */
enum class ActivityType {
    WEB_VIEW,
    CUSTOM_TABS,
    TRUSTED_WEB_ACTIVITY
}
