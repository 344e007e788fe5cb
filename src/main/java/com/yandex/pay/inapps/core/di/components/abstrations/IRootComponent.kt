package com.yandex.pay.inapps.core.di.components.abstrations

/**
 * Marks the activity's root component, the one an [IActivityComponentHost] holds.
 */
interface IRootComponent
