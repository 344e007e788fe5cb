/*
 * Two integer string identifiers in mutable public static fields.
 */
package app.res.dimens;

public abstract class StringIds {
  public static int firstStringId = 2132083894;

  public static int secondStringId = 2132083901;
}
