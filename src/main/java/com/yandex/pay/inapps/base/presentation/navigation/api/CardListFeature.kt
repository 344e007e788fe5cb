package com.yandex.pay.inapps.base.presentation.navigation.api

import com.yandex.pay.inapps.core.navigation.FeaturesGraph

/**
 * "Marker" feature
 */
public interface CardListFeature : FeaturesGraph
