package com.pelsarex.network_cell_info;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Observes the process lifecycle and logs the app coming to the foreground and going to the
 * background.
 */
public class ApplicationObserver implements LifecycleEventObserver {
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            Log.d("AppInForeground", "App Is In Foreground");
        } else if (event == Lifecycle.Event.ON_STOP) {
            Log.d("AppInBackground", "App Is In Background");
        }
    }
}
