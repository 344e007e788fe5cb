/*
 * Exception that carries a BillingContact error value alongside its underlying cause.
 */
package com.privonor.lib_login.util

import loginresponse.BillingContact

class LoginApiException(val error: BillingContact, cause: Throwable): Exception(cause)
