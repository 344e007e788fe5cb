package emailstate

/**
 * The billing e-mail being typed and whether the last submit found it invalid.
 */
internal data class AddBillingEmailState(
    val email: String,
    val isError: Boolean,
) {
    companion object {
        fun initial() = AddBillingEmailState(email = "", isError = false)
    }
}
