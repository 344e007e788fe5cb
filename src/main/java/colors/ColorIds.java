/*
 * Exposes colour resource ids as non-final static ints in an abstract holder, so callers read a
 * field instead of the R constant. Each field starts as its R.color value and changes only if some
 * code assigns it.
 */
package colors;

public abstract class ColorIds {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int addCardTitle = R.color.ypay_add_card_title;
    public static int defaultBackground = R.color.ypay_default_background;
    public static int emailHint = R.color.ypay_email_hint;
    public static int failureMessage = R.color.ypay_failure_message;
    public static int pinHint = R.color.ypay_pin_hint;
    public static int placeholderBackground = R.color.ypay_placeholder_background;
    public static int privacyText = R.color.ypay_privacy_text;
    public static int selectionBorder = R.color.ypay_selection_border;
    public static int selectionOuterBorder = R.color.ypay_selection_outer_border;
    public static int statusBar = R.color.ypay_status_bar;
    public static int successMessage = R.color.ypay_success_message;
}
