/*
 * Await a Deferred holding a Result and unwrap it in one of three ways: a fallback computed from
 * the failure's Throwable, null on failure, or rethrowing that Throwable in the awaiting
 * coroutine.
 */
package util

import kotlinx.coroutines.Deferred

// Awaits a deferred Result and unwraps it.
internal suspend inline fun <T> Deferred<Result<T>>.awaitOrElse(onFailure: (Throwable) -> T): T {
    return await().getOrElse(onFailure)
}

internal suspend inline fun <T> Deferred<Result<T>>.awaitOrNull(): T? {
    return await().getOrNull()
}

internal suspend inline fun <T> Deferred<Result<T>>.awaitOrThrow(): T {
    return await().getOrThrow()
}
