/*
 * Converts attribute permissions both ways between c_2 and UserAttributePermission, pairing PUBLIC
 * with PUBLIC and PRIVATE with PRIVATE.
 */
package com.privonor.android.login.entity.common

import v2.c_2

fun mapAttributePermission(permission: c_2): UserAttributePermission =
    when (permission) {
        c_2.PUBLIC -> UserAttributePermission.PUBLIC
        c_2.PRIVATE -> UserAttributePermission.PRIVATE
    }

/**
 * With no else branch, adding a value on either side stops compilation until it is mapped here.
 */
fun mapAttributePermission(permission: UserAttributePermission): c_2 =
    when (permission) {
        UserAttributePermission.PUBLIC -> c_2.PUBLIC
        UserAttributePermission.PRIVATE -> c_2.PRIVATE
    }
