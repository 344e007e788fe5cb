/*
 * Converts a u into SearchUsersByNicknameResponse, copying a() and b() and mapping every element
 * of c() to a UserFromSearch.
 */
package com.privonor.android.login.entity.response

import x2.u

fun fromLibSearch(libResponse: u): SearchUsersByNicknameResponse =
    SearchUsersByNicknameResponse(
        libResponse.a(),
        libResponse.b(),
        libResponse.c().map { libUser ->
            UserFromSearch(
                libUser.a(),
                libUser.g(),
                libUser.b(),
                libUser.c(),
                libUser.d(),
                libUser.f(),
                libUser.e()
            )
        }
    )
