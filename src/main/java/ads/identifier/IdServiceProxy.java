/*
 * Client-side proxy that turns each zzf call into one binder transaction through
 * IdServiceProxyBase. Each request parcel starts with the interface token. transactAndRead sends
 * it under a numeric code and rethrows any exception the remote side reported. Each method then
 * reads its result from the reply and recycles it.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads_identifier.zzf;

public final class IdServiceProxy extends IdServiceProxyBase implements zzf {
    IdServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override // com.google.android.gms.internal.ads_identifier.zzf
    public final String zzc() throws RemoteException {
        // Code 1 sends only the interface token, and the reply's first value is read as a string.
        Parcel parcelTransactAndRead = transactAndRead(1, obtainParcelWithToken());
        String string = parcelTransactAndRead.readString();
        // The reply belongs to this method once transactAndRead returns, so it is recycled here
        // after the value is read.
        parcelTransactAndRead.recycle();
        return string;
    }

    @Override // com.google.android.gms.internal.ads_identifier.zzf
    public final boolean zze(boolean z) throws RemoteException {
        Parcel parcelObtainParcelWithToken = obtainParcelWithToken();
        int flag = ParcelUtils.FLAG_NONE;
        // Writes the int 1 as the only argument after the token.
        parcelObtainParcelWithToken.writeInt(1);
        Parcel parcelTransactAndRead = transactAndRead(2, parcelObtainParcelWithToken);
        // Any nonzero int in the reply reads as true. For example, 1 gives true and 0 gives false.
        boolean zBooleanValue = ParcelUtils.readBoolean(parcelTransactAndRead);
        parcelTransactAndRead.recycle();
        return zBooleanValue;
    }

    @Override // com.google.android.gms.internal.ads_identifier.zzf
    public final boolean zzd() throws RemoteException {
        // Code 6 also sends only the token and reads a boolean reply the same way.
        Parcel parcelTransactAndRead = transactAndRead(6, obtainParcelWithToken());
        boolean zBooleanValue = ParcelUtils.readBoolean(parcelTransactAndRead);
        parcelTransactAndRead.recycle();
        return zBooleanValue;
    }
}
