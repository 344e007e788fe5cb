/*
 * Feature graph for changing the split card, with no extra members.
 */
package com.yandex.pay.inapps.presentation.navigation.api

import com.yandex.pay.inapps.core.navigation.FeaturesGraph

interface ChangeSplitCardFeature : FeaturesGraph
