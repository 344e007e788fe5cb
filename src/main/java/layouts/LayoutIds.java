package layouts;

public abstract class LayoutIds {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int inappsPayment = R.layout.ypay_fragment_inapps_payment;
}
