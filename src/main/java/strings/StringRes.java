/*
 * Gathers string resource ids from R.string as static int fields, set when the class initializes
 * and read by a short name. Most fields are camelCase forms of the resource name without its ypay_
 * prefix.
 */
package strings;

public abstract class StringRes {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int avatarDescription = R.string.ypay_avatar_description;
    /**
     * Fields are in alphabetical order by field name, so the ypay_ group falls last.
     */
    public static int backButtonDescription = R.string.ypay_back_button_description;
    /**
     * This field keeps the snake case of its resource name and drops only the ypay_ prefix.
     */
    public static int billing_contact_validation_invalid_email_error_message = R.string.ypay_billing_contact_validation_invalid_email_error_message;
    /**
     * Many ids come as Title and Subtitle pairs on one stem, such as cardExpired, orderNotFound
     * and paymentTimeout. defaultTitle, noConnectionTitle and limitReachedTitle have no Subtitle
     * partner.
     */
    public static int cardExpiredSubtitle = R.string.ypay_card_expired_subtitle;
    public static int cardExpiredTitle = R.string.ypay_card_expired_title;
    public static int cardLimitExceededSubtitle = R.string.ypay_card_limit_exceeded_subtitle;
    public static int cardLimitExceededTitle = R.string.ypay_card_limit_exceeded_title;
    public static int cardOperationNotAvailableSubtitle = R.string.ypay_card_operation_not_available_subtitle;
    public static int cardOperationNotAvailableTitle = R.string.ypay_card_operation_not_available_title;
    public static int copiedToClipboard = R.string.ypay_copied_to_clipboard;
    public static int cvvError = R.string.ypay_cvv_error;
    public static int defaultTitle = R.string.ypay_default_title;
    public static int errorDetails = R.string.ypay_error_details;
    public static int failSnackbarMessage = R.string.ypay_fail_snackbar_message;
    /**
     * limitMessage, limitReached and limitReachedTitle each point to a separate resource, despite
     * their shared stem.
     */
    public static int limitMessage = R.string.ypay_limit_message;
    public static int limitReached = R.string.ypay_limit_reached;
    public static int limitReachedTitle = R.string.ypay_limit_reached_title;
    public static int loading = R.string.ypay_loading;
    public static int noConnectionTitle = R.string.ypay_no_connection_title;
    public static int notEnoughFundsSubtitle = R.string.ypay_not_enough_funds_subtitle;
    public static int notEnoughFundsTitle = R.string.ypay_not_enough_funds_title;
    public static int orderExpiredSubtitle = R.string.ypay_order_expired_subtitle;
    public static int orderExpiredTitle = R.string.ypay_order_expired_title;
    public static int orderNotFoundSubtitle = R.string.ypay_order_not_found_subtitle;
    public static int orderNotFoundTitle = R.string.ypay_order_not_found_title;
    public static int paymentRejectedSubtitle = R.string.ypay_payment_rejected_subtitle;
    public static int paymentRejectedTitle = R.string.ypay_payment_rejected_title;
    public static int paymentTimeoutSubtitle = R.string.ypay_payment_timeout_subtitle;
    public static int paymentTimeoutTitle = R.string.ypay_payment_timeout_title;
    /**
     * Plural forms of points live in PluralResources as plusPoints, while these ids are plain
     * strings.
     */
    public static int plusAfterTrial = R.string.ypay_plus_after_trial;
    public static int plusTrialPoints = R.string.ypay_plus_trial_points;
    public static int pointsSuffix = R.string.ypay_points_suffix;
    public static int preparing = R.string.ypay_preparing;
    public static int refundedSubtitle = R.string.ypay_refunded_subtitle;
    public static int refundedTitle = R.string.ypay_refunded_title;
    public static int secondHeaderText = R.string.ypay_second_header_text;
    /**
     * Both split info texts are separate resources, and choosing between them is left to the
     * caller.
     */
    public static int splitInfoOff = R.string.ypay_split_info_off;
    public static int splitInfoOn = R.string.ypay_split_info_on;
    /**
     * From here on each field keeps the full resource name, ypay_ prefix included.
     */
    public static int ypay_add_card = R.string.ypay_add_card;
    public static int ypay_card_number_secured = R.string.ypay_card_number_secured;
    public static int ypay_continue = R.string.ypay_continue;
    public static int ypay_enter_card_number = R.string.ypay_enter_card_number;
    /**
     * The three enter prompts cover card number, CVV and expiration date, whose wrong-input
     * messages sit in CoreStrings.
     */
    public static int ypay_enter_cvv = R.string.ypay_enter_cvv;
    public static int ypay_enter_expiration_date = R.string.ypay_enter_expiration_date;
    public static int ypay_error_message = R.string.ypay_error_message;
    public static int ypay_pay_amount = R.string.ypay_pay_amount;
}
