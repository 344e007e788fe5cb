/*
 * Turns a raw IBinder into a zzf, with a null binder giving null.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.ads_identifier.zzf;

public abstract class AdvertisingIdServiceStub extends BinderStubBase implements zzf {
    public static zzf asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface iInterfaceQueryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        // A binder in this process that already offers the interface under this descriptor is
        // returned as is. Any other binder is wrapped in an IdServiceProxy that marshals each call
        // into a parcel.
        if (iInterfaceQueryLocalInterface instanceof zzf) {
            return (zzf) iInterfaceQueryLocalInterface;
        }
        return new IdServiceProxy(iBinder);
    }
}
