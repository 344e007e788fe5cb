/*
 * Two integer style identifiers in mutable public static fields.
 */
package app.res.styles;

public abstract class StyleIds {
  public static int firstStyleId = 2131951635;

  public static int secondStyleId = 2131951636;
}
