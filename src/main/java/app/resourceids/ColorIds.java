package app.resourceids;

public abstract class ColorIds {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int payButton = R.color.ypay_pay_button;
}
