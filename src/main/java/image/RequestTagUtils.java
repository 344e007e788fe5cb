/*
 * Reads the "coil#css" request parameter and casts it to String.
 */
package image;

public abstract class RequestTagUtils {
    public static final String getCssTag(RequestParameters parameters) {
        return (String) parameters.getValue("coil#css");
    }
}
