/*
 * Serializable transaction model with a required version, status and transaction id, plus optional
 * challenge parameters, action details, a reason code and operations. When decoding, each optional
 * field falls back to its null default if its key is absent.
 */
package network.models

import network.operation.OperationDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import transaction2.TransactionId

/**
 * The class-level SerialName sets the serial descriptor name, while the property-level SerialName
 * annotations map snake_case JSON keys such as transaction_id onto the camelCase properties.
 */
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.TransactionDto")
internal data class Transaction(
    val version: Int,
    val status: String,
    @SerialName("transaction_id")
    val transactionId: TransactionId,
    @SerialName("afs_challenge_params")
    val afsChallengeParams: AfsChallengeParams? = null,
    val action: String? = null,

    @SerialName("action_url")
    val actionUrl: String? = null,
    @SerialName("reason_code")
    val reasonCode: String? = null,
    @SerialName("sbp_params")
    val sbpParams: NewSbpTokenParams? = null,
    @SerialName("passport_tfa_params")
    val passportTfaChallengeParams: TfaChallengeParams? = null,
    @SerialName("split_tfa_params")
    val splitTfaChallengeParams: TfaChallengeParams? = null,
    @SerialName("card_challenge_params")
    val cardChallengeParams: CardChallengeParams? = null,
    val operations: List<OperationDto>? = null,
    @SerialName("card_data_request_params")
    val newCardDataParams: NewCardDataChallengeParams? = null,
) {
    /**
     * The hand-written toString reports the name TransactionDto and lists all thirteen properties
     * in declaration order, so any new property has to be added here as well.
     */
    override fun toString(): String =
        "TransactionDto(version=$version, status=$status, transactionId=$transactionId" +
            ", afsChallengeParams=$afsChallengeParams, action=$action, actionUrl=$actionUrl, reasonCode=$reasonCode" +
            ", sbpParams=$sbpParams, passportTfaChallengeParams=$passportTfaChallengeParams, splitTfaChallengeParams=$splitTfaChallengeParams" +
            ", cardChallengeParams=$cardChallengeParams, operations=$operations, newCardDataParams=$newCardDataParams)"
}
