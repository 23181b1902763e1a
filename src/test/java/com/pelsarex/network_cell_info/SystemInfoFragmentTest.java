/*
 * Robolectric tests for the System Info tab. After StartApp's device set-up plus extra Build and
 * telephony values, the app is launched to MainActivity and tab 2 is selected. Each value TextView
 * is then compared with its expected text. A second case repeats the voltage under a German
 * locale, and a third calls the battery label helpers on an unattached fragment.
 */
package com.pelsarex.network_cell_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoFragmentTest {
    /**
     * Set by openSystemInfo and read by text(), so openSystemInfo must run before any text() call.
     */
    MainActivity main;

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    void openSystemInfo() throws Exception {
        main = StartApp.launch(MainActivity.class).get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // Idling lets the selected page fill its views before the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void systemInfoTabShowsTheDeviceCpuScreenBatteryAndPhoneIds() throws Exception {
        StartApp.setUpDevice();
        // The Build values are set before openSystemInfo, so they are in place when the tab shows
        // them.
        ShadowBuild.setModel("Pixel Test");
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setBrand("acme");
        ShadowBuild.setId("AB1");
        ShadowBuild.setFingerprint("acme/test/1");
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        phone.setSimSerialNumber("8901");
        phone.setLine1Number("5551234");
        openSystemInfo();
        assertEquals("Pixel Test", text(R.id.s_device_model_Value));
        assertEquals("Acme", text(R.id.s_manufracturer_Value));
        assertEquals("acme", text(R.id.s_brand_Value));
        assertEquals("AB1", text(R.id.s_build_id_Value));
        assertEquals("acme/test/1", text(R.id.s_finger_print_Value));
        // Expects the running SDK's release string followed by a space and VANILLA_ICE_CREAM.
        assertEquals(Build.VERSION.RELEASE + " VANILLA_ICE_CREAM", text(R.id.s_android_os_Value));
        assertEquals("arm64-v8a", text(R.id.s_cpu_Value));
        // The CPU count comes from the host, so only a lower bound of 1 is checked.
        assertTrue(Integer.parseInt(text(R.id.s_cpu_number_Value)) >= 1);
        // Follows the activity's display metrics, so the expectation matches whatever screen size
        // Robolectric configures.
        assertEquals(main.getResources().getDisplayMetrics().widthPixels + " Pixels", text(R.id.s_screen_width_Value));
        assertEquals("80 (percent)", text(R.id.s_battery_capacity_Value));
        assertEquals("Charging", text(R.id.s_battery_status_Value));
        assertEquals("Good", text(R.id.s_battery_health_Value));
        assertEquals("Li-ion", text(R.id.s_battery_tech_Value));
        // The temperature 415 from setUpDevice shows as 41.5, and the expected text keeps the
        // trailing space after C.
        assertEquals("41.5 C ", text(R.id.s_battery_temp_Value));
        // The voltage 3850 from setUpDevice shows with one decimal as 3.8.
        assertEquals("3.8 Volts", text(R.id.s_battery_voltage_Value));
        assertEquals("356938035643809", text(R.id.s_imei_esn_Value));
        assertEquals("8901", text(R.id.s_imsi_Value));
        assertEquals("5551234", text(R.id.s_phone_number_Value));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void voltageUnderACommaLocaleStillShows() throws Exception {
        StartApp.setUpDevice();
        openSystemInfo();
        assertEquals("3.8 Volts", text(R.id.s_battery_voltage_Value));
    }

    @Test
    public void batteryCodesWithoutALabelGiveAnEmptyText() {
        // Built with new and never attached, so the label helpers must work without a view or an
        // activity.
        SystemInfoFragment fragment = new SystemInfoFragment();
        assertEquals("Over Voltage", fragment.getBatteryHealthText(BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE));
        // 0 matches neither label asserted here and must give an empty string rather than throw.
        assertEquals("", fragment.getBatteryHealthText(0));
        assertEquals("Not Charging", fragment.getBatteryStatusText(BatteryManager.BATTERY_STATUS_NOT_CHARGING));
        assertEquals("", fragment.getBatteryStatusText(0));
    }
}
