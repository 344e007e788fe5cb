package com.yandex.pay.inapps.core.navigation.fullscreen

import com.yandex.pay.inapps.core.navigation.Navigator

/**
 * Carries out the commands that FullscreenRouter issues.
 */
interface FullscreenNavigator : Navigator<FullscreenCommand>
