/*
 * Drives the whole app on Robolectric the way a device would, and also gives the other tests their
 * shared helpers. setUpDevice fills the shadows of the telephony, connectivity, Wi-Fi and battery
 * services. launch follows the chain of started activities from the launcher intent, and texts
 * flattens a view tree into its TextView strings. setUpDevice must run before launch, because the
 * screens read the device state while they start.
 */
package com.pelsarex.network_cell_info;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: Robolectric plays the device (permissions, a ready SIM, a connected Wi-Fi, a
 * battery), the app starts from the manifest's launcher intent and each screen reached is
 * printed, then the texts of each tab of MainActivity. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The device's part, as a phone with the permissions granted would give it.
     */
    static void setUpDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants coarse location as well as the two permissions PermisionScreen asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // A ready SIM and a connected LTE data link give the phone fields values to show.
        // SystemInfoFragmentTest expects the device ID set below on its IMEI line.
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSimOperatorName("Example SIM");
        phone.setNetworkOperatorName("Example Mobile");
        phone.setNetworkOperator("310260");
        phone.setNetworkCountryIso("us");
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        phone.setDataState(TelephonyManager.DATA_CONNECTED);
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        phone.setDeviceId("356938035643809");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of Wi-Fi type. WifiFragmentTest replaces it with null to reach the
        // not-connected texts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-60);
        shadowOf(info).setLinkSpeed(72);
        // WifiFragmentTest expects this 2437 MHz frequency to show as channel 6.
        shadowOf(info).setFrequency(2437);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101A8C0;
        dhcp.netmask = 0x00FFFFFF;
        dhcp.dns1 = 0x08080808;
        dhcp.serverAddress = 0x0101A8C0;
        dhcp.leaseDuration = 86400;
        shadowOf(wm).setDhcpInfo(dhcp);
        // Sent sticky, so a receiver registered later for ACTION_BATTERY_CHANGED still gets it at
        // once. SystemInfoFragmentTest expects level 80 of scale 100 as 80 percent, temperature
        // 415 as 41.5 C and voltage 3850 as 3.8 Volts.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 415).putExtra(BatteryManager.EXTRA_VOLTAGE, 3850));
    }

    /**
     * Starts the launcher's activity, then each activity the app starts, pausing and stopping the
     * one it leaves as a device does, until one of the given class is in front; returns it.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launch(Class<T> until) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Taken from the manifest's launcher entry, so the chain begins with the activity the app
        // really starts with.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> previous = null;
        // The loop ends with null when a screen starts nothing before the target is reached.
        while (intent != null) {
            // Needs an explicit intent: the class to build is loaded by the name of the intent's
            // component.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("Screen: " + screen.getSimpleName());
            if (previous != null) {
                // Pausing the old screen before setting up the new one and stopping it after
                // follows the device's order, so lifecycle observers see the same sequence.
                previous.pause();
            }
            // The started intent is passed on, so the new screen can read its extras.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            if (previous != null) {
                previous.stop();
            }
            // Runs the tasks now due on the main looper, such as the new screen's own start of the
            // next one, before the target check and the next intent read.
            shadowOf(Looper.getMainLooper()).idle();
            // Compared by class identity, so a subclass of the target does not end the chain.
            if (screen == until) {
                return (ActivityController<T>) controller;
            }
            previous = controller;
            // Takes the oldest started intent not yet read, which the app started during this
            // step.
            intent = shadowOf(app).getNextStartedActivity();
        }
        // Null tells the caller the target was never reached; SplashScreenTest checks it with
        // assertNotNull.
        return null;
    }

    /**
     * Every TextView's text below the view, in layout order.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Buttons and other TextView subclasses count as leaves. Any view that is neither a
        // TextView nor a ViewGroup adds nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Children are visited depth-first in index order, which gives layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void start() throws Exception {
        setUpDevice();
        MainActivity main = launch(MainActivity.class).get();
        // The modem reports the signal to the Cell tab's listener.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(SignalStrengthBuilder
                .newBuilder().setCellSignalStrengths(Arrays.asList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-85).build())).build());
        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.container);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Selecting a tab moves the ViewPager, and idling lets the page be built and filled
            // before its texts are read.
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
            // The page is the pager adapter's fragment at the current item; getView() is null
            // until that fragment has been created.
            View page = main.pagerAdapter.getItem(pager.getCurrentItem()).getView();
            System.out.println("  " + String.join(" | ", texts(page)));
        }
    }
}
