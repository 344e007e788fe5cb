package localization;

public abstract class CoreStrings {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int carousel_card_format = R.string.ypay_carousel_card_format;
    public static int title_amount_current_user = R.string.ypay_title_amount_current_user;
    public static int title_amount_new_user = R.string.ypay_title_amount_new_user;
    public static int title_current_user = R.string.ypay_title_current_user;
    public static int title_new_user = R.string.ypay_title_new_user;
    public static int ypay_card = R.string.ypay_card;
}
