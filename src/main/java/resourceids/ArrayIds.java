package resourceids;

public abstract class ArrayIds {
    /**
     * The apps the login SDK may hand the sign-in to.
     */
    public static int supportedPackages = R.array.ypay_supported_packages;
}
