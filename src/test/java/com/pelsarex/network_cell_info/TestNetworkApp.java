package com.pelsarex.network_cell_info;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

/**
 * The host's part: a device creates the manifest's providers, Robolectric does not, so this
 * attaches ProcessLifecycleOwner as lifecycle-process's provider would.
 */
public class TestNetworkApp extends NetworkApp {
    @Override
    public void onCreate() {
        super.onCreate();
        new ProcessLifecycleOwnerInitializer().attachInfo(this, null);
    }
}
