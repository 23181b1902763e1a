/*
 * Builds one text block from the neighbour-cell entries in the "neighbours" preferences and puts
 * it in the cell_list view. Each position i, from 1 up to the stored count "x", reads the keys
 * that end in _i. A missing key shows as "" or 0 and does not fail.
 */
package com.pelsarex.network_cell_info;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the neighbour cells that NetworkCellFragment.readNeighbourCells stored in the
 * "neighbours" preferences, positions 1 to "x".
 */
public class ActivityCell extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cell);
        SharedPreferences prefs = getSharedPreferences("neighbours", MODE_PRIVATE);
        StringBuilder text = new StringBuilder();
        // The bound is read again from prefs on each pass. With no "x" stored it is 0, so the loop
        // never runs and the empty-list message is shown.
        for (int i = 1; i <= prefs.getInt("x", 0); i++) {
            text.append("Cell ").append(i).append(": ").append(prefs.getString("netw_" + i, ""))
                    .append("\nCell Id: ").append(prefs.getInt("id_" + i, 0))
                    .append("\nSignal: ").append(prefs.getInt("signal_" + i, 0)).append(" dBm\n");
            // cdma_N says which identity was stored: latitude and longitude for CDMA, else LAC,
            // MCC and MNC.
            if (prefs.getBoolean("cdma_" + i, false)) {
                text.append("Latitude: ").append(prefs.getInt("lat_" + i, 0))
                        .append("\nLongitude: ").append(prefs.getInt("lon_" + i, 0));
            } else {
                text.append("LAC: ").append(prefs.getInt("lac_" + i, 0))
                        .append("\nMCC: ").append(prefs.getInt("mcc_" + i, 0))
                        .append("\nMNC: ").append(prefs.getInt("mnc_" + i, 0));
            }
            // Each entry ends with a blank line, and the trim before display removes the one after
            // the last entry.
            text.append("\n\n");
        }
        ((TextView) findViewById(R.id.cell_list)).setText(text.length() == 0 ? "No neighbour cells found" : text.toString().trim());
    }
}
