/*
 * Declares a start and stop pair for handling session events.
 */
package com.yandex.pay.inapps.base.core.contracts

internal interface ISessionEventsHandler {

    fun start()
    fun stop()

}
