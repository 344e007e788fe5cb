/*
 * Holds string resource ids for the cart and for card-entry error messages as static ints, set
 * from R.string when the class initializes.
 */
package strings;

public abstract class CoreStrings {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int cart_footer_text = R.string.ypay_cart_footer_text;
    /**
     * The cart fields drop the ypay_ prefix of their resource names, while the fields from
     * ypay_expired_date on keep it.
     */
    public static int cart_note_text = R.string.ypay_cart_note_text;
    public static int cart_promotion_annotation = R.string.ypay_cart_promotion_annotation;
    public static int cart_title_text = R.string.ypay_cart_title_text;
    public static int ypay_expired_date = R.string.ypay_expired_date;
    public static int ypay_wrong_card_number_try_again = R.string.ypay_wrong_card_number_try_again;
    public static int ypay_wrong_cvv_try_again = R.string.ypay_wrong_cvv_try_again;
    public static int ypay_wrong_expiration_date = R.string.ypay_wrong_expiration_date;
}
