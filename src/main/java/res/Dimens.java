package res;

public abstract class Dimens {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int cornerRadius = R.dimen.ypay_corner_radius;
}
