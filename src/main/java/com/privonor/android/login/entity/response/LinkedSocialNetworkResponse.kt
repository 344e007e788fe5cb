/*
 * Builds a LinkedSocialNetworkResponse from an o_2, copying accessor values by position and
 * converting e() through fromLibSocialNetwork.
 */
package com.privonor.android.login.entity.response

import com.privonor.android.login.social.fromLibSocialNetwork
import x2.o_2

fun fromLibLinkedSocialNetworkResponse(response: o_2): LinkedSocialNetworkResponse =
    LinkedSocialNetworkResponse(
        response.a(),
        response.b(),
        response.c(),
        fromLibSocialNetwork(response.e()),
        response.d()
    )
