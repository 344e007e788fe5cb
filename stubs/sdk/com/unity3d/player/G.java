// Stand-in for the game engine's network-state base class com.unity3d.player.G (the engine is not
// rebuilt here and no registry serves it). Only the members NetworkStateMonitor uses: the
// ConnectivityManager in a, a() to stop watching and b() for the current reachability.
package com.unity3d.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class G {

    protected final ConnectivityManager a;

    public G(Context context) {
        a = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void a() {
    }

    // The engine's reachability values: 0 not reachable, 1 carrier data, 2 local area network.
    public int b() {
        if (a == null) {
            return 0;
        }
        NetworkCapabilities capabilities = a.getNetworkCapabilities(a.getActiveNetwork());
        if (capabilities == null) {
            return 0;
        }
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? 1 : 2;
    }

}
