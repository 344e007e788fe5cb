/*
 * Builds a checkout Agent from an AgentDto, copying agent type, operation and phones and passing
 * both operator parts to injected converters. A null DTO returns null, so ReceiptConverter can
 * pass a receipt's agent as it is.
 */
package app.converters

import checkout.Agent
import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter
import network.models.AgentDto

internal class TransferConverter(
    private val transferOperatorConverter: CardDetailsConverter,
    private val paymentsOperatorConverter: TokenConverter,
) : Converter<AgentDto, Agent> {

    fun convert(from: AgentDto?): Agent? {
        return from?.let {
            Agent(
                agentType = from.agentType,
                operation = from.operation,
                transferOperator = transferOperatorConverter.convert(from.transferOperator),
                paymentsOperator = paymentsOperatorConverter.convert(from.paymentsOperator),
                phones = from.phones,
            )
        }
    }
}
