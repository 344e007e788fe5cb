/*
 * Base for local IHpoaService implementations, plus asInterface, which maps a binder to the
 * interface. A null binder gives null, a local object found under this descriptor is returned as
 * is, and anything else is wrapped in HpoaServiceProxy.
 */
package hsdp.ipc;

import android.os.IBinder;
import android.os.IInterface;

import binder.BaseStub;

import com.google.android.play.core.hsdp.protocol.IHpoaService;

public abstract class HpoaServiceStub extends BaseStub implements IHpoaService {
    public static IHpoaService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.play.core.hsdp.protocol.IHpoaService");
        if (queryLocalInterface instanceof IHpoaService) {
            return (IHpoaService) queryLocalInterface;
        }
        return new HpoaServiceProxy(iBinder);
    }

    protected HpoaServiceStub() {
        super("com.google.android.play.core.hsdp.protocol.IHpoaService");
    }
}
