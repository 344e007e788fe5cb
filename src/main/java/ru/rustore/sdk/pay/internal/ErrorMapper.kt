/*
 * Hands any Throwable to the Repository's errorConverter and returns its result unchanged.
 */
package ru.rustore.sdk.pay.internal

internal class ErrorMapper(private val dependencies: Repository) : (Throwable) -> Any? {

    override fun invoke(error: Throwable): Any? {
        return dependencies.errorConverter.convert(error)
    }
}
