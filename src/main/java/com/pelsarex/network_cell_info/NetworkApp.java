/*
 * Process-wide setup that runs before any activity starts. It registers ApplicationObserver on the
 * process lifecycle and calls p_2.a with an empty completion callback. It then creates an
 * AppOpenManager and keeps it in a static field.
 */
package com.pelsarex.network_cell_info;

import androidx.lifecycle.ProcessLifecycleOwner;

import c2.p_2;

public class NetworkApp extends androidx.multidex.MultiDexApplication {
    private static AppOpenManager appOpenManager;
    @Override
    public void onCreate() {
        super.onCreate();

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationObserver());
        p_2.a(this, new i2.c_2() {
            @Override
            public void a(i2.b_2 initializationStatus) {

            }
        });
        appOpenManager = new AppOpenManager(this);
    }
}
