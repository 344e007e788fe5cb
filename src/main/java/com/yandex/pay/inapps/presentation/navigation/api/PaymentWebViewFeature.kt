/*
 * Feature graph for the payment web view, with no extra members.
 */
package com.yandex.pay.inapps.presentation.navigation.api

import com.yandex.pay.inapps.core.navigation.FeaturesGraph

interface PaymentWebViewFeature : FeaturesGraph
