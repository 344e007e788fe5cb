package dimens;

public abstract class DimenRes {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int p08 = R.dimen.ypay_p08;
    public static int p10 = R.dimen.ypay_p10;
}
