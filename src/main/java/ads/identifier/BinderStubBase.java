package ads.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The service side of the binder: registers itself under the service descriptor, so that
 * AdvertisingIdServiceStub.asInterface on a binder of this process returns it directly.
 */
public abstract class BinderStubBase extends Binder implements IInterface {
    protected BinderStubBase() {
        attachInterface(this, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }
}
