/*
 * Robolectric tests for the Wi-Fi tab and ActivityWifi. Most cases launch the app to MainActivity
 * with StartApp and take the WifiFragment at pager position 1. They then check its labels, chart
 * series and dial against the Wi-Fi state set in the shadows, with and without a connection. One
 * case sends a com.me.wifi.change broadcast carrying signal and link extras. Another destroys the
 * application's Wi-Fi service and watches for further broadcasts, and the rest check
 * ActivityWifi's scan list and two fragment helpers directly.
 */
package com.pelsarex.network_cell_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.net.NetworkInterface;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WifiFragmentTest {
    final Application app = RuntimeEnvironment.getApplication();
    final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    MainActivity main;

    WifiFragment open() throws Exception {
        main = StartApp.launch(MainActivity.class).get();
        // The cast expects the Wi-Fi fragment at adapter position 1.
        return (WifiFragment) main.pagerAdapter.getItem(1);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    String wifiList() {
        // Builds and sets up a new ActivityWifi on each call, so it reads the scan results present
        // at that moment.
        return ((TextView) Robolectric.buildActivity(ActivityWifi.class).setup().get().findViewById(R.id.wifi_list)).getText().toString();
    }

    @Test
    public void wifiTabShowsTheConnectionDetailsAndOpensTheAccessPoints() throws Exception {
        StartApp.setUpDevice();
        WifiFragment fragment = open();
        assertEquals(Color.WHITE, fragment.signalSeries.getBackgroundColor());
        // The expected SSID keeps its surrounding quotes.
        assertEquals("\"HomeNet\"", text(R.id.w_ssid_Value));
        assertEquals("00:11:22:33:44:55", text(R.id.w_bssid_Value));
        // Channel 6 is derived from the 2437 MHz frequency that StartApp sets.
        assertEquals("6", text(R.id.w_channel_Value));
        assertEquals("2437 MHz", text(R.id.w_frequency_Value));
        assertEquals("192.168.1.1", text(R.id.w_gateway_Value));
        assertEquals("255.255.255.0", text(R.id.w_netmask_Value));
        assertEquals("192.168.1.1", text(R.id.w_dhcp_Value));
        assertEquals("8.8.8.8", text(R.id.w_DNS_one_Value));
        // setUpDevice leaves dns2 unset, and the second DNS line must then stay empty.
        assertEquals("", text(R.id.w_DNS_two_Value));
        // The 86400-second lease shows as 24 hours.
        assertEquals("24:00:00 (hh:mm:ss)", text(R.id.w_lease_Value));
        assertEquals(Build.MANUFACTURER, text(R.id.w_manufacturer_Value));
        main.findViewById(R.id.wifi_complete).performClick();
        // Clicking wifi_complete must start ActivityWifi.
        assertEquals(ActivityWifi.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAConnectionTheTabShowsPlaceholders() throws Exception {
        StartApp.setUpDevice();
        // Nulling the active network after set-up sends the fragment to its not-connected texts
        // and toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals("Not Connected", ShadowToast.getTextOfLatestToast());
        assertEquals("Not Connected", text(R.id.w_ssid_Value));
        assertEquals("Not Connected", text(R.id.w_bssid_Value));
        assertEquals("...", text(R.id.w_gateway_Value));
        assertEquals("...", text(R.id.w_mac_Value));
    }

    @Test
    public void eachBroadcastMovesTheDialSetsTheLabelsAndAddsAPoint() throws Exception {
        StartApp.setUpDevice();
        // The service polls the same connection, so its broadcasts carry the same values.
        WifiInfo info = wifi.getConnectionInfo();
        // Set before open(), so anything read from this WifiInfo while the screen starts has the
        // new values rather than StartApp's -60 and 72.
        shadowOf(info).setRssi(-70);
        shadowOf(info).setLinkSpeed(54);
        WifiFragment fragment = open();
        // Taken before the broadcast, so the later comparison shows a point was appended after
        // this moment.
        double points = fragment.signalSeries.getHighestValueX();
        // wifi_speed carries the signal in dBm and wifi_link the link speed in Mbps, as the texts
        // asserted below show.
        app.sendBroadcast(new Intent("com.me.wifi.change").putExtra("wifi_speed", -70).putExtra("wifi_link", 54));
        shadowOf(Looper.getMainLooper()).idle();
        SpeedometerView dial = main.findViewById(R.id.speedView_wifi);
        // For -70 dBm the needle value must be 30, while the label converter must still write -70
        // for it.
        assertEquals(30, dial.speed, 0);
        assertEquals("-70", dial.labelConverter.getLabelFor(dial.speed, dial.maxSpeed));
        assertEquals(3, dial.coloredRanges.size());
        // Each label gets its unit appended: dbm for the signal and Mbps for the link speed.
        assertEquals("-70 dbm", text(R.id.w_wifistrength_Value));
        assertEquals("54 Mbps", text(R.id.w_wifispeed_Value));
        assertTrue(fragment.signalSeries.getHighestValueX() > points);
    }

    @Test
    public void aDestroyedServiceStopsPolling() throws Exception {
        ((TestNetworkApp) app).wifiService.onDestroy();
        // The short wait and idle let a poll already under way deliver its broadcast before the
        // recorded intents are cleared.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearBroadcastIntents();
        // Any com.me.wifi.change broadcast sent in the next 1.5 seconds would be recorded and fail
        // the check below.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(intent -> "com.me.wifi.change".equals(intent.getAction())));
    }

    @Test
    public void activityWifiListsTheLastScan() {
        // Two scan results in this order; the list must keep the order and separate entries with a
        // blank line.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2]", -55, 2437),
                ShadowScanResult.newInstance("Cafe", "66:77:88:99:aa:bb", "", -80, 5180)));
        // Each entry shows the SSID with the BSSID in parentheses, then the level and frequency;
        // the security string is not shown.
        assertEquals("HomeNet (00:11:22:33:44:55)\n-55 dBm, 2437 MHz\n\nCafe (66:77:88:99:aa:bb)\n-80 dBm, 5180 MHz", wifiList());
    }

    @Test
    public void activityWifiWithoutAScanSaysSo() {
        // No scan results are set, so the shadow reports an empty list.
        assertEquals("No access points found", wifiList());
    }

    @Test
    public void frequencyToChannelAndMacFallback() throws Exception {
        WifiFragment fragment = new WifiFragment();
        // 2412 and 2484 MHz are channels 1 and 14 at the ends of the 2.4 GHz band, and 5180 MHz is
        // 5 GHz channel 36.
        assertEquals(1, fragment.frequencyToChannel(2412));
        assertEquals(14, fragment.frequencyToChannel(2484));
        assertEquals(36, fragment.frequencyToChannel(5180));
        // The MAC fallback is checked only when the host has no wlan0 interface.
        if (NetworkInterface.getByName("wlan0") == null) {
            assertEquals("02:00:00:00:00:00", WifiFragment.getMacAddress());
        }
    }
}
