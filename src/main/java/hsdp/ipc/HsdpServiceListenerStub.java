/*
 * Dispatches incoming Binder transactions for the service listener. Code 1 unmarshals a Bundle and
 * calls t, and code 2 does the same and calls n.
 */
package hsdp.ipc;

import android.os.Bundle;
import android.os.Parcel;

import binder.BaseStub;
import binder.ParcelUtils;

import com.google.android.play.core.hsdp.protocol.IHsdpServiceListener;

public abstract class HsdpServiceListenerStub extends BaseStub implements IHsdpServiceListener {
    public HsdpServiceListenerStub() {
        super("com.google.android.play.core.hsdp.protocol.IHsdpServiceListener");
    }

    @Override // binder.BaseStub
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            Bundle bundle = (Bundle) ParcelUtils.readTypedObject(data, Bundle.CREATOR);
            ParcelUtils.enforceNoDataAvail(data);
            t(bundle);
        } else if (code != 2) {
            return false;
        } else {
            Bundle bundle2 = (Bundle) ParcelUtils.readTypedObject(data, Bundle.CREATOR);
            ParcelUtils.enforceNoDataAvail(data);
            n(bundle2);
        }
        return true;
    }
}
