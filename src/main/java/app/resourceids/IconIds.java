/*
 * Keeps drawable resource ids in public static int fields for lookup by name. The first two blocks
 * are fixed literals, while the later fields copy their values from R.drawable when the class
 * initializes, so only those follow changes to the resource table. No field is final, so any code
 * can reassign one, and every later reader then sees the new value.
 */
package app.resourceids;

public abstract class IconIds {
    /**
     * Each literal must match the resource table exactly. If a drawable set changes and the
     * literal is not edited, the field no longer points at the resource it held before.
     */
    public static int icon7f0803d8 = 2131231704;
    public static int icon7f0803ef = 2131231727;
    public static int icon7f0803f9 = 2131231737;
    public static int icon7f0803fa = 2131231738;
    public static int icon7f0803fc = 2131231740;
    public static int icon7f0803ff = 2131231743;
    public static int icon7f080402 = 2131231746;
    public static int icon7f080407 = 2131231751;
    public static int icon7f080409 = 2131231753;
    public static int icon7f08040a = 2131231754;
    public static int icon7f08040b = 2131231755;

    /**
     * Second literal block, in ascending order like the first. The split between the blocks has no
     * effect on behaviour in this class.
     */
    public static int icon7f08035e = 2131231582;
    public static int icon7f080364 = 2131231588;
    public static int icon7f080372 = 2131231602;
    public static int icon7f080380 = 2131231616;
    public static int icon7f080384 = 2131231620;
    public static int icon7f080386 = 2131231622;
    public static int icon7f080387 = 2131231623;
    public static int icon7f08038f = 2131231631;
    public static int icon7f0803a3 = 2131231651;
    public static int icon7f0803a5 = 2131231653;
    public static int icon7f0803aa = 2131231658;
    public static int icon7f0803b0 = 2131231664;
    public static int icon7f0803b2 = 2131231666;
    public static int icon7f0803b3 = 2131231667;
    public static int icon7f0803b4 = 2131231668;
    public static int icon7f0803b5 = 2131231669;
    public static int icon7f0803b6 = 2131231670;
    public static int icon7f0803b7 = 2131231671;
    public static int icon7f0803b8 = 2131231672;
    public static int icon7f0803b9 = 2131231673;
    public static int icon7f0803ba = 2131231674;
    public static int icon7f0803bb = 2131231675;
    public static int icon7f0803bd = 2131231677;
    public static int icon7f0803c5 = 2131231685;
    public static int icon7f0803cc = 2131231692;
    public static int icon7f0803d7 = 2131231703;

    /**
     * The box loader's spinning background, read by name.
     */
    public static int boxLoader = R.drawable.ypay_box_loader;

    /**
     * From here on, values are read from R.drawable at class initialization instead of being
     * written as literals.
     */
    public static int iconLowerX = R.drawable.ypay_ic_lower_x;
    public static int noConnectionIcon = R.drawable.ypay_ic_no_connection;
    public static int snackbarBackground = R.drawable.ypay_snackbar_background;

    /**
     * The payment failure screen's icons, one per group of failure reasons.
     */
    public static int iconNoFunds = R.drawable.ypay_ic_result_no_funds;
    public static int iconCardUnavailable = R.drawable.ypay_ic_result_card_unavailable;
    public static int iconExpired = R.drawable.ypay_ic_result_expired;
    public static int iconNotFound = R.drawable.ypay_ic_result_not_found;
    public static int iconError = R.drawable.ypay_ic_result_error;
    public static int pay_card_background = R.drawable.ypay_pay_card_background;
    public static int defaultBankLogo = R.drawable.ypay_default_bank_logo;
}
