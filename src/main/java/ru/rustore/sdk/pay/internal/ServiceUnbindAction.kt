/*
 * A callable that unbinds whatever connection the shared reference holds at call time, so a
 * connection stored after construction is still used.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context
import android.content.ServiceConnection
import kotlin.jvm.internal.Ref
import ru.rustore.sdk.core.util.unbindServiceSafely

class ServiceUnbindAction(
    val context: Context,
    val connectionRef: Ref.ObjectRef<ServiceConnection>,
) : () -> Unit {
    override fun invoke() {
        context.unbindServiceSafely(connectionRef.element)
    }
}
