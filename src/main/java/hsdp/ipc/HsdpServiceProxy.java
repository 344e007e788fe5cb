/*
 * Client-side proxy for IHsdpService. Each method writes its arguments into a parcel from
 * obtainData and sends it with its own transaction code: 1 for n5, 2 for E4 and 4 for e2. The
 * service side must read the fields in exactly this order.
 */
package hsdp.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import binder.BaseProxy;
import binder.ParcelUtils;

import com.google.android.play.core.hsdp.protocol.IHsdpService;
import com.google.android.play.core.hsdp.protocol.IHsdpServiceListener;
import com.google.android.play.core.hsdp.protocol.IHsdpServicePrewarmListener;

import java.util.List;

public final class HsdpServiceProxy extends BaseProxy implements IHsdpService {
    HsdpServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.play.core.hsdp.protocol.IHsdpService");
    }

    @Override // com.google.android.play.core.hsdp.protocol.IHsdpService
    public final void E4(String firstValue, String secondValue, String thirdValue, Bundle bundle, IHsdpServiceListener listener) {
        Parcel data = obtainData();
        // The three strings go first in argument order, then the Bundle, then the listener binder.
        data.writeString(firstValue);
        data.writeString(secondValue);
        data.writeString(thirdValue);
        ParcelUtils.writeTypedObject(data, bundle);
        ParcelUtils.writeStrongInterface(data, listener);
        transact(2, data);
    }

    @Override // com.google.android.play.core.hsdp.protocol.IHsdpService
    public final void e2(Bundle bundle, IHsdpServiceListener listener) {
        Parcel data = obtainData();
        ParcelUtils.writeTypedObject(data, bundle);
        ParcelUtils.writeStrongInterface(data, listener);
        transact(4, data);
    }

    @Override // com.google.android.play.core.hsdp.protocol.IHsdpService
    public final void n5(String value, List items, IHsdpServicePrewarmListener listener) {
        Parcel data = obtainData();
        data.writeString(value);
        // writeTypedList writes each element as a Parcelable, so every item in this raw list must
        // implement Parcelable.
        data.writeTypedList(items);
        ParcelUtils.writeStrongInterface(data, listener);
        // The string comes first, then the list, then the prewarm listener binder, and the
        // receiver must read them in that order.
        transact(1, data);
    }
}
