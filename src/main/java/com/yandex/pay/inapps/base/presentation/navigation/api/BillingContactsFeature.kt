package com.yandex.pay.inapps.base.presentation.navigation.api

import com.yandex.pay.inapps.core.navigation.FeaturesGraph

/**
 * The billing contact screen, opened from the user settings at its start route.
 */
public interface BillingContactsFeature : FeaturesGraph
