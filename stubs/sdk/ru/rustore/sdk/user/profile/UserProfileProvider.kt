// Stand-in for the store app's user-profile SDK (not served by any registry): gives the profile of
// the user signed in to the store app. Here the signed-in user is whatever the host (a test or the
// example) set with [UserProfileProvider.signIn]; with nobody signed in the call fails.
package ru.rustore.sdk.user.profile

import android.content.Context
import ru.rustore.sdk.core.exception.RuStoreException
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.subscribeOn

public data class UserProfile(val name: String, val avatarUrl: String?)

public class UserProfileProvider(private val context: Context) {

    public fun getUserProfile(packageName: String): Single<UserProfile> =
        Single.from {
            signedIn ?: throw RuStoreException("No user is signed in to the store app (asked for $packageName)")
        }.subscribeOn(Dispatchers.io)

    public companion object {
        @Volatile
        private var signedIn: UserProfile? = null

        public fun signIn(profile: UserProfile?) {
            signedIn = profile
        }
    }
}
