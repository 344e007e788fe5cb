package com.privonor.android.mobile;

/** The outcome of a successful authentication: the authenticator and the token it holds. */
abstract class AuthPayload {
    final AuthenticatorWithToken authenticatorWithToken;

    private AuthPayload(AuthenticatorWithToken authenticatorWithToken) {
        this.authenticatorWithToken = authenticatorWithToken;
    }

    /** A token that has just been obtained or refreshed; the client re-initialises with it. */
    static final class WithNewToken extends AuthPayload {
        WithNewToken(AuthenticatorWithToken authenticatorWithToken) {
            super(authenticatorWithToken);
        }
    }

    /** The earlier token, still valid and used as it is. */
    static final class WithSameToken extends AuthPayload {
        WithSameToken(AuthenticatorWithToken authenticatorWithToken) {
            super(authenticatorWithToken);
        }
    }
}
