/*
 * Feature graph for the splash screen, adding nothing beyond FeaturesGraph.
 */
package com.yandex.pay.inapps.presentation.navigation.api

import com.yandex.pay.inapps.core.navigation.FeaturesGraph

interface SplashFeature : FeaturesGraph
