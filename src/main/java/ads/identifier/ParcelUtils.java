/*
 * Parcel helpers: readBoolean reads one int and treats any nonzero value as true, and FLAG_NONE
 * holds 0.
 */
package ads.identifier;

import android.os.Parcel;

public abstract class ParcelUtils {
    public static final int FLAG_NONE = 0;

    static {
        ParcelUtils.class.getClassLoader();
    }

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
