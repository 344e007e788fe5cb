/*
 * Lets code read a sign-in setup's project id and branch over its six kinds of authentication
 * without type checks: fold takes one function per kind, each mapping that kind's config to a
 * common result type T.
 */
package com.privonor.android.mobile;

import java.util.function.Function;

/** How a client signs its user in; implemented by {@link Config.Integration.Privonor.Authentication}. */
interface IAuthentication {
    ProjectId getProjectId();

    <T> T fold(
        Function<Config.Integration.Privonor.Authentication.ForOAuth2, ? extends T> forOAuth2,
        Function<Config.Integration.Privonor.Authentication.ForJWT, ? extends T> forJWT,
        Function<Config.Integration.Privonor.Authentication.ForAutoJWT, ? extends T> forAutoJWT,
        Function<Config.Integration.Privonor.Authentication.ForWidget, ? extends T> forWidget,
        Function<Config.Integration.Privonor.Authentication.ForSocialWithOAuth2, ? extends T> forSocialWithOAuth2,
        Function<Config.Integration.Privonor.Authentication.ForSocial, ? extends T> forSocial
    );
}
