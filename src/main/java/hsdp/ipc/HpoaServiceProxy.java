/*
 * Client-side proxy that turns each IHpoaService call into a Binder transaction. It gets a data
 * parcel, writes the arguments in a fixed order and sends it with a per-method code: 1 for H1, 2
 * for m and 3 for t.
 */
package hsdp.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import binder.BaseProxy;
import binder.ParcelUtils;

import com.google.android.play.core.hsdp.protocol.IHpoaService;
import com.google.android.play.core.hsdp.protocol.IHpoaServiceListener;

public final class HpoaServiceProxy extends BaseProxy implements IHpoaService {
    /**
     * Package-private: instances come from HpoaServiceStub.asInterface when the binder is not
     * local.
     */
    HpoaServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.play.core.hsdp.protocol.IHpoaService");
    }

    @Override // com.google.android.play.core.hsdp.protocol.IHpoaService
    public final void H1(Bundle bundle, IHpoaServiceListener listener) {
        Parcel data = obtainData();
        ParcelUtils.writeTypedObject(data, bundle);
        // The receiving side must read the Bundle before the listener binder, in the same order as
        // these writes.
        ParcelUtils.writeStrongInterface(data, listener);
        transact(1, data);
    }

    @Override // com.google.android.play.core.hsdp.protocol.IHpoaService
    public final void m(Bundle bundle) {
        Parcel data = obtainData();
        ParcelUtils.writeTypedObject(data, bundle);
        transact(2, data);
    }

    @Override // com.google.android.play.core.hsdp.protocol.IHpoaService
    public final void t(Bundle bundle) {
        Parcel data = obtainData();
        ParcelUtils.writeTypedObject(data, bundle);
        transact(3, data);
    }
}
