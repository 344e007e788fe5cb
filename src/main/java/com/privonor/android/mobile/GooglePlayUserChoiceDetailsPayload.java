package com.privonor.android.mobile;

import com.android.billingclient.api.UserChoiceDetails;

/** The user picked the alternative billing system in the store's choice screen. */
final class GooglePlayUserChoiceDetailsPayload {
    final UserChoiceDetails userChoiceDetails;

    GooglePlayUserChoiceDetailsPayload(UserChoiceDetails userChoiceDetails) {
        this.userChoiceDetails = userChoiceDetails;
    }
}
