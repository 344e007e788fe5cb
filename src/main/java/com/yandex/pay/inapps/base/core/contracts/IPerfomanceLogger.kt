/*
 * Declares start, configuration-change and stop callbacks for a logger implementation.
 */
package com.yandex.pay.inapps.base.core.contracts

import android.content.res.Configuration

internal interface IPerfomanceLogger {

    fun onStart()
    fun onConfigurationChanged(config: Configuration)
    fun onStop()
}
