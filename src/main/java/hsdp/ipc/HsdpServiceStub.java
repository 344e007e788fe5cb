/*
 * Base for local IHsdpService implementations. asInterface returns null for a null binder, returns
 * the local object when queryLocalInterface finds one for this descriptor, and otherwise returns a
 * new HsdpServiceProxy.
 */
package hsdp.ipc;

import android.os.IBinder;
import android.os.IInterface;

import binder.BaseStub;

import com.google.android.play.core.hsdp.protocol.IHsdpService;

public abstract class HsdpServiceStub extends BaseStub implements IHsdpService {
    public static IHsdpService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.play.core.hsdp.protocol.IHsdpService");
        if (queryLocalInterface instanceof IHsdpService) {
            return (IHsdpService) queryLocalInterface;
        }
        return new HsdpServiceProxy(iBinder);
    }

    protected HsdpServiceStub() {
        super("com.google.android.play.core.hsdp.protocol.IHsdpService");
    }
}
