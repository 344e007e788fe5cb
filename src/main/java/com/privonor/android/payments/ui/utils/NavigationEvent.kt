package com.privonor.android.payments.ui.utils

/**
 * What the pay station page did, whichever screen shows it.
 */
sealed class NavigationEvent(val url: String?) {
    class LoadingStarted(url: String?) : NavigationEvent(url)
    class LoadingFinished(url: String?) : NavigationEvent(url)
    class LoadingFailed(url: String?) : NavigationEvent(url)
    class LoadingAborted(url: String?) : NavigationEvent(url)

    override fun toString(): String = "${javaClass.simpleName}(url=$url)"
}
