/*
 * Base for binder proxies that keeps the remote IBinder and an interface descriptor. It builds
 * request parcels that begin with that descriptor as the interface token. It then runs synchronous
 * transactions and hands the reply parcel to the caller.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IdServiceProxyBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected IdServiceProxyBase(IBinder iBinder, String str) {
        this.binder = iBinder;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel obtainParcelWithToken() {
        Parcel parcelObtain = Parcel.obtain();
        parcelObtain.writeInterfaceToken(this.descriptor);
        return parcelObtain;
    }

    /**
     * The request parcel is recycled in finally whether the call succeeds or throws. On success
     * the reply is returned unrecycled, so the caller must recycle it. It is recycled here when a
     * RuntimeException escapes.
     */
    protected final Parcel transactAndRead(int i, Parcel parcel) throws RemoteException {
        Parcel parcelObtain = Parcel.obtain();
        try {
            // Flags 0 makes the call synchronous, so it blocks until the reply is filled.
            this.binder.transact(i, parcel, parcelObtain, 0);
            // Rethrows an exception that the remote side wrote into the reply, so a failed remote
            // call surfaces here rather than as bad data.
            parcelObtain.readException();
            return parcelObtain;
        } catch (RuntimeException e) {
            parcelObtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }
}
