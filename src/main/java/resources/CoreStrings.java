package resources;

public abstract class CoreStrings {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int ypay_other = R.string.ypay_other;
    public static int ypay_popular = R.string.ypay_popular;
}
