package resourceids;

public abstract class AttrsRes {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int[] MainButton = R.styleable.MainButton;
    public static int MainButton_inverseColors = R.styleable.MainButton_ypay_inverseColors;
    public static int MainButton_size = R.styleable.MainButton_ypay_size;
    public static int MainButton_text = R.styleable.MainButton_ypay_text;
}
