/*
 * Receives incoming Binder transactions for the listener interface and turns code 1 into a call to
 * n with the unmarshalled Bundle, which subclasses implement.
 */
package hsdp.ipc;

import android.os.Bundle;
import android.os.Parcel;

import binder.BaseStub;
import binder.ParcelUtils;

import com.google.android.play.core.hsdp.protocol.IHpoaServiceListener;

public abstract class HpoaServiceListenerStub extends BaseStub implements IHpoaServiceListener {
    public HpoaServiceListenerStub() {
        super("com.google.android.play.core.hsdp.protocol.IHpoaServiceListener");
    }

    @Override // binder.BaseStub
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Any code other than 1 returns false, which marks it as not handled here.
        if (code != 1) {
            return false;
        }
        Bundle bundle = (Bundle) ParcelUtils.readTypedObject(data, Bundle.CREATOR);
        ParcelUtils.enforceNoDataAvail(data);
        n(bundle);
        return true;
    }
}
