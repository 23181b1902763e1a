/*
 * Mutable holder of three public ints, all zero until set; it has setters for signalStrength and
 * asuLevel and a getter only for signalStrength.
 */
package com.pelsarex.network_cell_info;

public class WifiSignalData {
    public int signalStrength = 0;
    public int asuLevel = 0;
    /**
     * An int, not a boolean, with no accessor; only direct field writes change it.
     */
    public int isConnected = 0;

    public int getSignalStrength(){
        return signalStrength;
    }

    public void setAsuLevel(int asuLevel){
        this.asuLevel = asuLevel;
    }

    public void setSignalStrength(int signalStrength){
        this.signalStrength = signalStrength;
    }
}
