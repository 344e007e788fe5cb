// Stand-in for the store app's bound session service: answers a Messenger request with a session
// for the signed-in user, which it gets from the stand-in payment server, or with an error when
// nobody is signed in.
package partr

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Messenger

class SessionServiceStandIn(private val server: PayStandInServer, @Volatile var signedInType: String? = "AUTHORIZED") {
    private val thread = HandlerThread("session-service-stand-in").apply { start() }

    val binder: IBinder = Messenger(Handler(thread.looper) { request ->
        val type = signedInType
        val reply = Message.obtain().apply {
            data = Bundle().apply {
                if (type != null && request.data.getString("packageName") != null) {
                    putString("session", server.createUserSession(type).toString())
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
