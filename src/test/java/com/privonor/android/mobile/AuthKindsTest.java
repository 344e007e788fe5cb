/*
 * Checks, under Robolectric, how each authentication kind is told apart and how JWT sign-in and
 * reauthentication behave. Each test builds an authentication value and signs in through
 * AuthenticatorFactory with the shared context, thread pool and token cache. It then
 * reauthenticates through the authenticator that the resulting payload carries. Tokens are built
 * in-process with an expiry relative to the current wall clock, so a negative lifetime gives a
 * token that has already expired. JUnit makes a new instance for each test method, so each test
 * gets its own cache and pool.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Each authentication kind signs in its own way; an expired token is refreshed where the kind allows. */
@RunWith(RobolectricTestRunner.class)
public class AuthKindsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final JWTCache jwtCache = JWTCache.create(context, 8, null).getRightOrThrow();
    private final ThreadPool threadPool = new ThreadPool();
    private final ProjectId project = ProjectId.parse(77).getRightOrThrow();
    private final LoginUuid login = LoginUuid.parse("0b7ca1f6-2f61-4f3b-9d43-7b0b3b9f2c11").getRightOrThrow();
    private final OAuth2ClientId client = OAuth2ClientId.parse(42).getRightOrThrow();

    /**
     * Builds a three-part token: a header and a JSON payload, each encoded as URL-safe base64 with
     * no wraps or padding, then a fixed last segment. The exp claim is the current time in seconds
     * plus expiresInSecs, so -60 gives a token that ran out a minute ago.
     */
    private static JWT jwt(String user, long expiresInSecs) {
        final int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        final String header = Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags);
        final String payload = Base64.encodeToString(("{\"sub\":\"" + user + "\",\"exp\":"
            + (System.currentTimeMillis() / 1000 + expiresInSecs) + "}").getBytes(StandardCharsets.UTF_8), flags);
        return JWT.parse(header + "." + payload + ".sig").getRightOrThrow();
    }

    /**
     * Blocks up to 10 seconds for the sign-in future and throws on a Left, so a failing test ends
     * instead of hanging.
     */
    private AuthPayload signIn(IAuthentication authentication) throws Exception {
        return AuthenticatorFactory.authenticate(authentication, context, threadPool, jwtCache)
            .get(10, TimeUnit.SECONDS).getRightOrThrow();
    }

    /**
     * Reauthenticates with the authenticator carried by an earlier payload; the payload subtype
     * then tells whether the token was kept or replaced.
     */
    private AuthPayload reauthenticate(AuthPayload payload) throws Exception {
        return payload.authenticatorWithToken.reauthenticate(context, threadPool)
            .get(10, TimeUnit.SECONDS).getRightOrThrow();
    }

    @Test
    public void eachKindIsHandledByItsOwnBranch() {
        // The two forSocial calls differ only in whether a client id is passed, which is what
        // separates the social+oauth2 branch from the plain social one.
        final Config.Integration.Privonor.Authentication[] kinds = {
            Config.Integration.Privonor.Authentication.forOAuth2(project, login, client),
            Config.Integration.Privonor.Authentication.forJWT(project, jwt("u", 60)),
            Config.Integration.Privonor.Authentication.forAutoJWT(project, login),
            Config.Integration.Privonor.Authentication.forWidget(project, login, client),
            Config.Integration.Privonor.Authentication.forSocial(project, login, client, LoginUtils.SocialProvider.GOOGLE, "social"),
            Config.Integration.Privonor.Authentication.forSocial(project, login, LoginUtils.SocialProvider.GOOGLE, "social"),
        };
        final String[] expected = {"oauth2", "jwt", "auto", "widget", "social+oauth2", "social"};
        for (int i = 0; i < kinds.length; i++) {
            // fold takes one function per kind in a fixed order, and each kind must land in the
            // function at its own index.
            assertEquals(expected[i], kinds[i].<String>fold(a -> "oauth2", a -> "jwt", a -> "auto", a -> "widget", a -> "social+oauth2", a -> "social"));
        }
    }

    @Test
    public void givenJwtIsUsedAndKeptWhileValid() throws Exception {
        final JWT given = jwt("user-1", 3600);
        final AtomicInteger refreshes = new AtomicInteger();
        // The refresher counts its calls, so the test can prove it is never used while the given
        // token is still valid.
        final AuthPayload first = signIn(Config.Integration.Privonor.Authentication.forJWT(project, given, expired -> {
            refreshes.incrementAndGet();
            return jwt("user-1", 3600);
        }));

        assertTrue(first instanceof AuthPayload.WithNewToken);
        assertEquals(given.getToken(), first.authenticatorWithToken.authToken.toString());

        // With an hour left on the token, reauthentication keeps it and reports WithSameToken.
        final AuthPayload again = reauthenticate(first);
        assertTrue(again instanceof AuthPayload.WithSameToken);
        assertEquals(0, refreshes.get());
    }

    @Test
    public void expiredJwtGoesThroughTheRefresherOrIsSignedInAgainWithoutOne() throws Exception {
        final JWT fresh = jwt("user-1", 3600);
        // The signed-in token expired a minute ago, so reauthentication hands it to the refresher
        // and takes the token that comes back.
        final AuthPayload refreshed = reauthenticate(signIn(
            Config.Integration.Privonor.Authentication.forJWT(project, jwt("user-1", -60), expired -> fresh)));
        assertTrue(refreshed instanceof AuthPayload.WithNewToken);
        assertEquals(fresh.getToken(), refreshed.authenticatorWithToken.authToken.toString());

        final JWT stale = jwt("user-2", -60);
        // With no refresher, the expired token is signed in again as it is, and the payload still
        // counts as a new token.
        final AuthPayload again = reauthenticate(signIn(Config.Integration.Privonor.Authentication.forJWT(project, stale)));
        assertTrue(again instanceof AuthPayload.WithNewToken);
        assertEquals(stale.getToken(), again.authenticatorWithToken.authToken.toString());
    }

    @Test
    public void failingRefresherAndMissingStoredLoginFailTheAuthentication() throws Exception {
        // Sign-in with the expired token succeeds. Only the later reauthentication calls the
        // refresher, and its exception must come back as a Left rather than be thrown.
        final AuthPayload expired = signIn(Config.Integration.Privonor.Authentication.forJWT(project, jwt("user-1", -60), e -> {
            throw new IllegalStateException("game server down");
        }));
        final Either<BillingResult, AuthPayload> refresh =
            expired.authenticatorWithToken.reauthenticate(context, threadPool).get(10, TimeUnit.SECONDS);
        assertTrue(refresh.isLeft());

        // Nothing has stored a login in this test's cache, so OAuth2 sign-in ends in a Left with a
        // non-zero response code.
        final Either<BillingResult, AuthPayload> oauth = AuthenticatorFactory.authenticate(
            Config.Integration.Privonor.Authentication.forOAuth2(project, login, client), context, threadPool, jwtCache)
            .get(10, TimeUnit.SECONDS);
        assertTrue(oauth.isLeft());
        assertNotEquals(0, oauth.getLeft().getResponseCode());
    }
}
