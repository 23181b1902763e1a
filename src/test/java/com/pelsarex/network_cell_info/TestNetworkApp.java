package com.pelsarex.network_cell_info;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Timer;

/**
 * The host's part, which a device does and Robolectric does not: it attaches ProcessLifecycleOwner
 * as lifecycle-process's manifest provider would, runs the Wi-Fi service that MainActivity starts
 * and binds, and when the process ends, ends the service's poll thread and clears the process
 * lifecycle, which a device drops with the process and Robolectric keeps from test to test.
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
            ((Timer) field(Wifi_Signal_checker.class, "pollTimer").get(wifiService)).cancel();
            Object process = ProcessLifecycleOwner.get();
            field(ProcessLifecycleOwner.class, "mRegistry").set(process, new LifecycleRegistry(ProcessLifecycleOwner.get()));
            field(ProcessLifecycleOwner.class, "mStartedCounter").set(process, 0);
            field(ProcessLifecycleOwner.class, "mResumedCounter").set(process, 0);
            field(ProcessLifecycleOwner.class, "mPauseSent").set(process, true);
            field(ProcessLifecycleOwner.class, "mStopSent").set(process, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
