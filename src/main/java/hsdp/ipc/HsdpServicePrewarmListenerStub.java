/*
 * Dispatches Binder transactions for the prewarm listener, mapping code 1 to t and code 2 to n,
 * each with the Bundle read from the parcel.
 */
package hsdp.ipc;

import android.os.Bundle;
import android.os.Parcel;

import binder.BaseStub;
import binder.ParcelUtils;

import com.google.android.play.core.hsdp.protocol.IHsdpServicePrewarmListener;

public abstract class HsdpServicePrewarmListenerStub extends BaseStub implements IHsdpServicePrewarmListener {
    public HsdpServicePrewarmListenerStub() {
        super("com.google.android.play.core.hsdp.protocol.IHsdpServicePrewarmListener");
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
