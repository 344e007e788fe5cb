@file:JvmName("CapabilitiesCheckerKt")

package com.unity3d.ads.core.domain.capability

/**
 * Whether [className] resolves on the class loader of [CapabilitiesChecker], without initializing it.
 * `Class.forName` on a missing class throws, which is caught here.
 */
internal fun isClassResolvable(className: String): Boolean = runCatching {
    // runCatching catches any Throwable, so a LinkageError also counts as not resolvable.
    Class.forName(className, false, CapabilitiesChecker::class.java.classLoader)
}.isSuccess
