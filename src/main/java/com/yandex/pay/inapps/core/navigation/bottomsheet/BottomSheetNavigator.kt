package com.yandex.pay.inapps.core.navigation.bottomsheet

import com.yandex.pay.inapps.core.navigation.Navigator

/**
 * Carries out the commands that BottomSheetRouter issues.
 */
interface BottomSheetNavigator : Navigator<BottomSheetCommand>
