/*
 * Pairs each legal document with a lookup key and its web address, and lets callers resolve an
 * entry from a key string.
 */
package app.legal

enum class LegalLink(
    val key: String,
    val url: String
) {
    TERMS_OF_USE("terms_of_use_link", "https://payments.example/legal/token_pay_termsofuse/"),
    CONTRACT("contract_link", "https://payments.example/legal/pay_b2c/"),
    USER_AGREEMENT("user_agreement_link", "https://payments.example/legal/split/"),
    THIRD_PARTY("third_party_link", "https://payments.example/legal/split/#index__7"),
    CONDITION("condition_link", "https://payments.example/legal/split/"),
    TERMS("terms_link", "https://payments.example/legal/bank_sbp_token/"),
    BANK_APP("bank_app_link", "https://bank.payments.example"),
    SPLIT_DISCOUNT_TERMS_OF_PROMOTION(
        key = "terms_of_the_promotion",
        url = "https://payments.example/legal/split_discount/"
    );

    companion object {
        /**
         * Returns the first entry whose key equals the value exactly, or null for an unknown key;
         * all keys are distinct, so at most one entry can match.
         */
        fun fromKey(value: String): LegalLink? = values().firstOrNull { it.key == value }
    }
}
