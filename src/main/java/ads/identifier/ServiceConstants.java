/*
 * Holds one int constant, NOOP_CODE, whose value is 0.
 */
package ads.identifier;

public abstract class ServiceConstants {
    public static final int NOOP_CODE = 0;
}
