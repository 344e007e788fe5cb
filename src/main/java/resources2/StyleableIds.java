/*
 * Holds styleable attribute arrays and their index fields in mutable statics. The named entries
 * copy references from R.styleable when the class loads.
 */
package resources2;

public abstract class StyleableIds {

    public static int[] styleable_7f040587      = {2130969991, 2130969992, 2130969999};

    public static int    styleable_7f040587_7f040588              = 1;

    public static int[] styleable_7f04058e      = {2130969998, 2130970000};

    public static int    styleable_7f04058e_7f04058e              = 0;

    public static int    styleable_7f04058e_7f040590              = 1;

    /**
     * This assigns the same array object, not a copy, so changing an element here also changes
     * R.styleable.TooltipView.
     */
    public static int[] TooltipView = R.styleable.TooltipView;

    /**
     * Following Android's R convention, this is a position in the TooltipView array, read from a
     * TypedArray returned by obtainStyledAttributes.
     */
    public static int TooltipView_ypay_radius = R.styleable.TooltipView_ypay_radius;

    public static int TooltipView_ypay_text = R.styleable.TooltipView_ypay_text;

    public static int[] paymentMethodSelectableView = R.styleable.PaymentMethodSelectableView;

    public static int paymentMethodSelectableViewBackground = R.styleable.PaymentMethodSelectableView_ypay_background;
}
