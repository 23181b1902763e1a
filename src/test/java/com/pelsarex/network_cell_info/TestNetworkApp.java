package com.pelsarex.network_cell_info;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Timer;

/**
 * The host's part, which a device does and Robolectric does not: it attaches ProcessLifecycleOwner
 * as lifecycle-process's manifest provider would, runs the Wi-Fi service that MainActivity starts
 * and binds, and ends the service's poll thread when the process ends.
 */
public class TestNetworkApp extends NetworkApp {
    Wifi_Signal_checker wifiService;

    @Override
    public void onCreate() {
        super.onCreate();
        new ProcessLifecycleOwnerInitializer().attachInfo(this, null);
        wifiService = Robolectric.buildService(Wifi_Signal_checker.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, Wifi_Signal_checker.class), wifiService.onBind(null));
    }

    @Override
    public void onTerminate() {
        try {
            Field timer = Wifi_Signal_checker.class.getDeclaredField("pollTimer");
            timer.setAccessible(true);
            ((Timer) timer.get(wifiService)).cancel();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }
}
