/*
 * Feature graph type for errors, with no members.
 */
package com.yandex.pay.inapps.base.presentation.navigation.api

import com.yandex.pay.inapps.core.navigation.FeaturesGraph

public interface ErrorFeature : FeaturesGraph
