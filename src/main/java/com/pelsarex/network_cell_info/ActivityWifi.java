/*
 * Reads the Wi-Fi manager's latest scan results once, when the screen is created, and shows each
 * access point's SSID, BSSID, level in dBm and frequency in MHz in the wifi_list view. The list is
 * built only in onCreate, so it stays as it was while the screen is open.
 */
package com.pelsarex.network_cell_info;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Collections;
import java.util.List;

/**
 * Lists the access points of the last Wi-Fi scan.
 */
public class ActivityWifi extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        StringBuilder text = new StringBuilder();
        // A device that has not scanned yet gives null, listed like an empty scan.
        List<ScanResult> results = wm.getScanResults();
        for (ScanResult result : results != null ? results : Collections.<ScanResult>emptyList()) {
            // Every entry ends with a blank line that trim drops from the last one. With no
            // entries the builder stays empty and the fallback text is used instead.
            text.append(result.SSID).append(" (").append(result.BSSID).append(")\n")
                    .append(result.level).append(" dBm, ").append(result.frequency).append(" MHz\n\n");
        }
        ((TextView) findViewById(R.id.wifi_list)).setText(text.length() == 0 ? "No access points found" : text.toString().trim());
    }
}
