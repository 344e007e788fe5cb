/*
 * Wraps one PaymentRepository, exposed as the public repository property.
 */
package ru.rustore.sdk.pay.internal

internal class RepositoryHolder2(val repository: PaymentRepository)
