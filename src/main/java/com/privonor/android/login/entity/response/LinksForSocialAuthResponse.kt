/*
 * Maps each p_2 to a LinksItem, converting b() through fromLibSocialNetwork; an empty list gives
 * an empty response list.
 */
package com.privonor.android.login.entity.response

import com.privonor.android.login.social.fromLibSocialNetwork
import x2.p_2

fun fromLibLinksForSocialAuthResponse(links: List<p_2>): LinksForSocialAuthResponse =
    LinksForSocialAuthResponse(links.map { LinksItem(it.a(), fromLibSocialNetwork(it.b())) })
