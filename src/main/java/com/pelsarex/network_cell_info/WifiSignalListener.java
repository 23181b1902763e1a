package com.pelsarex.network_cell_info;

/**
 * Signal and link speed arrive through separate callbacks, so either can change alone.
 */
public interface WifiSignalListener {
    public void onSignalStrengthChanged(final int rssi);
    public void onLinkSpeedChanged(final int speed);
}
