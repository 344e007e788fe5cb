/*
 * Declares an empty interface that classes can implement as a marker.
 */
package com.yandex.pay.inapps.base.presentation.activity.bottomsheet

interface BottomSheetCloseInterceptor
