package delegates

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

/**
 * A property that must be set before it is read (a launcher registered in onViewCreated).
 */
internal object LauncherDelegateFactory {
    fun <T : Any> create(): ReadWriteProperty<Any?, T> = Delegates.notNull()
}
