/*
 * Public contract for work started by launch in a scope the caller supplies; it returns the Job so
 * the caller can cancel or join it.
 */
package com.yandex.pay.inapps.base.data.middleware

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

public interface Middleware {

    public fun launch(scope: CoroutineScope): Job
}
