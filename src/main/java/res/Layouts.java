package res;

public abstract class Layouts {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int paymentResult = R.layout.ypay_fragment_payment_result;
}
