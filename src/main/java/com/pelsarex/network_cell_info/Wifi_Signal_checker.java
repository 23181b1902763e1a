package com.pelsarex.network_cell_info;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls the active Wi-Fi link every second and broadcasts it with the action "com.me.wifi.change".
 */
public class Wifi_Signal_checker extends Service {

    // signal strength in dBm

    int signalStrength = 0;

    // link speed in Mbps, valid only if network is connected

    int linkSpeed = 0;

    // binder handed to local clients bound to the service

    private final IBinder binder = new LocalBinder();

    // handler for the UI plumbing of this service

    private Handler handler = new Handler();

    /*

     * helper timer class to periodically poll for wifi information

     */

    private Timer pollTimer = null;

    // wrapper task for the timer to process individual poll requests

    class SignalPollTask extends TimerTask {

        /**
         * TimerTask runs on the Timer's own thread. The Handler was built without a Looper, so it
         * posts back to the thread that created the service.
         */
        public void run() {

            // timer runs on its own thread; post the work to the handler's thread

            handler.post(new Runnable() {

                public void run() {

                    // now running in UI context of main thread

                    // update signal strength and link speed from network interface

                    updateWifiInfo();


                    // broadcast the updated information to clients

                    broadcastWifiInfo(signalStrength, linkSpeed);

                }

            });

        }

    }

    /**
     * Fields change only while Wi-Fi is the connected active network. Otherwise they keep their
     * last values (0 at first), and the poll re-broadcasts those.
     */
    public void updateWifiInfo() {

        // get active network information and extract signal strength and link speed

        ConnectivityManager connManager = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // We use ConnectivityManager to know what type of connection is active

        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

        // check if wifi is the active connection

        if (activeNetwork != null && activeNetwork.isConnected() && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)) {

            // Connection is active

            WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);

            // getRssi is in dBm, for example -55, and getLinkSpeed is in Mbps, for example 72.
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            // capture current WiFi RSSI in dbm

            signalStrength = wifiInfo.getRssi();

            // capture current link speed

            linkSpeed = wifiInfo.getLinkSpeed();

        }

    }

    public void broadcastWifiInfo(int rssi, int link) {

        // call to broadcast the updated wifi information to listeners

        Intent intent = new Intent("com.me.wifi.change");

        // The extra named "wifi_speed" carries the RSSI, not the speed, so receivers must read it
        // as dBm.
        intent.putExtra("wifi_speed", rssi);

        intent.putExtra("wifi_link", link);

        sendBroadcast(intent);

    }


    @Override

    public IBinder onBind(Intent arg0) {

        // Every bound client gets this same binder, and getService returns the running instance.
        return binder;

    }


    public class LocalBinder extends Binder {

        public Wifi_Signal_checker getService() {

            return Wifi_Signal_checker.this;

        }

    }


    @Override

    public void onCreate() {

        // Fixed-rate schedule with no initial delay: the first poll runs immediately, then every
        // 1000 ms, and late runs are bunched to catch up.
        if (pollTimer != null) {

            // cancel the pending polling task

            pollTimer.cancel();

        }

        else {

            // create a new timer

            pollTimer = new Timer();

        }

        // schedule a new poll task every second

        pollTimer.scheduleAtFixedRate(new SignalPollTask(), 0, 1000);

    }


    @Override

    public void onDestroy() {

        // Ends the poll thread, which would otherwise keep polling and broadcasting.
        pollTimer.cancel();

        super.onDestroy();

    }


    @Override

    public void onRebind(Intent arg0) {

        super.onRebind(arg0);

    }


    @Override

    public boolean onUnbind(Intent arg0) {

        // The default returns false, so onRebind is not called on later binds.
        return super.onUnbind(arg0);

    }
}
