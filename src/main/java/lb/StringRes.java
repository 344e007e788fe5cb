package lb;

public abstract class StringRes {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int dateHeading = R.string.ypay_date_heading;
}
