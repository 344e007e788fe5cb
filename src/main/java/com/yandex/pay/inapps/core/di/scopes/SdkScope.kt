package com.yandex.pay.inapps.core.di.scopes

import javax.inject.Scope

/**
 * Скоуп для объектов, которые живут в пределах всего sdk.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class SdkScope
