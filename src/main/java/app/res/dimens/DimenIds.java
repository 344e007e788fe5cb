/*
 * Holds integer values for dimension identifiers in public static fields that are not final. Some
 * fields are fixed literals, and the rest are read from R.dimen fields when the class initializes.
 * Because nothing is final, any code can reassign a field, and readers see the change.
 */
package app.res.dimens;

public abstract class DimenIds {
  /**
   * The literals from dimen27 through dimen26 are written directly into the class, so they do not
   * follow any change to the resource class. They are not in ascending order of name or value.
   */
  public static int dimen27 = 2131166492;

  public static int dimen28 = 2131166494;

  public static int dimen29 = 2131166495;

  public static int dimen01 = 2131166159;

  public static int dimen02 = 2131166160;

  public static int dimen03 = 2131166172;

  public static int dimen04 = 2131166206;

  public static int dimen05 = 2131166208;

  public static int dimen06 = 2131166209;

  public static int dimen07 = 2131166220;

  public static int dimen08 = 2131166221;

  public static int dimen09 = 2131166225;

  public static int dimen10 = 2131166230;

  public static int dimen11 = 2131166303;

  public static int dimen12 = 2131166304;

  public static int dimen13 = 2131166338;

  public static int dimen14 = 2131166339;

  public static int dimen15 = 2131166340;

  public static int dimen16 = 2131166341;

  public static int dimen17 = 2131166344;

  public static int dimen18 = 2131166345;

  public static int dimen19 = 2131166346;

  public static int dimen20 = 2131166347;

  public static int dimen21 = 2131166348;

  public static int dimen22 = 2131166349;

  public static int dimen23 = 2131166352;

  public static int dimen24 = 2131166353;

  public static int dimen25 = 2131166354;

  public static int dimen26 = 2131166355;

  /**
   * Holds the same literal as dimen01. The two are separate fields, so reassigning one leaves the
   * other unchanged.
   */
  public static int bottomSheetTopOffset = 2131166159;

  /**
   * From here on, each value is copied from R.dimen at class initialization. Later reassignment of
   * a field here does not affect R.dimen.
   */
  public static int cornerRadius = R.dimen.ypay_corner_radius;

  public static int selectionInnerCornerRadius = R.dimen.ypay_selection_inner_corner_radius;

  public static int selectionInnerStrokeWidth = R.dimen.ypay_selection_inner_stroke_width;

  public static int selectionOuterStrokeWidth = R.dimen.ypay_selection_outer_stroke_width;

  public static int snackbarTopMargin = R.dimen.ypay_snackbar_top_margin;

  public static int switchMinWidth = R.dimen.ypay_switch_container_width;

  public static int tooltipPointerWidth = R.dimen.ypay_tooltip_pointer_width;

  public static int tooltipPointerHeight = R.dimen.ypay_tooltip_pointer_height;

  public static int tooltipPointerMargin = R.dimen.ypay_tooltip_pointer_margin;

  public static int snackbarHorizontalMargin = R.dimen.ypay_snackbar_horizontal_margin;
}
