/*
 * String resource ids held as public static ints that are not final, grouped by blank lines. Most
 * are literals fixed in this class; the last five read R.string at class initialization.
 */
package app.resourceids;

public abstract class StringIds {
    public static int loginTitle = 2131100838;
    public static int loginHint = 2131100839;
    public static int errorMessage = 2131100840;

    /**
     * Gaps between literals are expected. Each field stands alone, and no code here derives one id
     * from another.
     */
    public static int payButton = 2131100685;
    public static int cardNumber = 2131100694;

    public static int amountLabel = 2131100748;
    public static int currencyLabel = 2131100749;

    public static int cancelLabel = 2131100750;
    public static int confirmLabel = 2131100751;
    public static int retryLabel = 2131100752;
    public static int closeLabel = 2131100753;

    public static int termsText = 2131100756;
    public static int privacyText = 2131100761;
    public static int helpText = 2131100766;

    public static int emailHint = 2131100796;
    public static int phoneHint = 2131100799;
    public static int nameHint = 2131100800;
    public static int dateHint = 2131100801;
    public static int codeHint = 2131100802;

    public static int savedCardsTitle = 2131100806;
    public static int cvvHint = 2131100809;
    public static int expiryHint = 2131100810;

    public static int addCardTitle = 2131100818;

    public static int successMessage = 2131100826;
    public static int failureMessage = 2131100827;

    public static int loadingText = 2131100829;
    public static int emptyText = 2131100832;

    public static int pinHint = 2131100834;

    public static int otpHint = 2131100835;

    /**
     * Named for three retry states and two code-sent messages. Because these are read from
     * R.string, they follow the resource table, unlike the literals above.
     */
    public static int retryReadyLabel = R.string.ypay_retry_ready_label;
    public static int retrySendingLabel = R.string.ypay_retry_sending_label;
    public static int retryFailedLabel = R.string.ypay_retry_failed_label;
    public static int codeSentToNumber = R.string.ypay_code_sent_to_number;
    public static int codeSentGeneric = R.string.ypay_code_sent_generic;
}
