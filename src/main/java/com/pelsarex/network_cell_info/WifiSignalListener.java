package com.pelsarex.network_cell_info;

/**
 * Each tab page hears when it is left and when it is selected, with its own position.
 */
public interface WifiSignalListener {
    public void onTabLeft(final int position);
    public void onTabSelected(final int position);
}
