/*
 * Builds UserPublicInfoResponse from d0_2 by position, with f() passed before e().
 */
package com.privonor.android.login.entity.response

import x2.d0_2

fun fromLibUserPublicInfoResponse(response: d0_2): UserPublicInfoResponse =
    UserPublicInfoResponse(
        response.a(),
        response.b(),
        response.c(),
        response.d(),
        response.f(),
        response.e()
    )
