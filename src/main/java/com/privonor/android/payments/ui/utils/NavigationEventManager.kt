package com.privonor.android.payments.ui.utils

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands the pay station's navigation events to whoever listens, on the thread that raised them.
 */
object NavigationEventManager {
    fun interface IEventListener {
        fun onNavigationEvent(event: NavigationEvent)
    }

    private val listeners = CopyOnWriteArrayList<IEventListener>()

    @JvmStatic
    fun addListener(listener: IEventListener) {
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeListener(listener: IEventListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun dispatch(event: NavigationEvent) {
        listeners.forEach { it.onNavigationEvent(event) }
    }
}
