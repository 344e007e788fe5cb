// Stand-in for the store app's bound session service: answers a Messenger request with a session
// for the signed-in user, which it gets from the stand-in pay server (PayServer), or with an error when
// nobody is signed in.
package stubs.partr

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Messenger

class SessionServiceStandIn(
    private val server: PayServer,
    private val userId: String = "user-1",
    @Volatile var signedInType: String? = "AUTHORIZED",
) {
    private val thread = HandlerThread("session-service-stand-in").apply { start() }

    val binder: IBinder = Messenger(Handler(thread.looper) { request ->
        val type = signedInType
        val reply = Message.obtain().apply {
            data = Bundle().apply {
                if (type != null && request.data.getString("packageName") != null) {
                    putString("session", server.createUserSession(userId, type).toString())
                } else {
                    putString("error", "Nobody is signed in to the store app")
                }
            }
        }
        request.replyTo.send(reply)
        true
    }).binder

    fun stop() {
        thread.quitSafely()
    }
}
