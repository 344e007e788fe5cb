package resources

/**
 * Not const, so each id is read at access time rather than inlined.
 */
object StringRes {
    @JvmField
    var accountSubtitle = R.string.ypay_account_subtitle
    @JvmField
    var accountTitle = R.string.ypay_account_title
    @JvmField
    var billingContactTitle = R.string.ypay_billing_contact_title
    @JvmField
    var default = R.string.ypay_default
    @JvmField
    var defaultLoadingSubtitle = R.string.ypay_default_loading_subtitle
    @JvmField
    var defaultLoadingTitle = R.string.ypay_default_loading_title
}
