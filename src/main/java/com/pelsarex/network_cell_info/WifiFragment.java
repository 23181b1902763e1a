/*
 * Shows the details of the device's current Wi-Fi connection and a live view of its signal
 * strength. onCreate registers a receiver for the "com.me.wifi.change" broadcast.
 * onActivityCreated looks up every view, sets fonts, configures the graph and speedometer, and
 * then fills the text fields once through updateWifiInfo. Each broadcast after that carries a
 * signal reading and a link speed. The receiver moves the speedometer, rewrites the speed and
 * strength fields, and appends a graph point whose x value is the shared observationCount.
 * onDestroy unregisters the receiver.
 */
package com.pelsarex.network_cell_info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WifiFragment extends Fragment implements WifiSignalListener {
    /**
     * Created and registered in onCreate and unregistered in onDestroy; its callbacks write into
     * the views found in onActivityCreated.
     */
    BroadcastReceiver wifiReceiver;
    WifiInfo wifiInfo;
    TextView ssidValue,bssidValue,channelValue,dnsTwoValue,dhcpValue,dnsOneValue,frequencyValue,gatewayValue,ipValue,macValue,manufacturerValue,netmaskValue,wifiSpeedValue,wifiStrengthValue,leaseValue;
    Typeface roboFont,oswaldFont;
    public GraphView wifiPlot;
    LineGraphSeries<DataPoint> signalSeries;
    /**
     * X value for the next graph point; the receiver passes the current value and then increments
     * it, so points land at 0, 1, 2 and so on.
     */
    int observationCount = 0;
    private SpeedometerView speedometer;


    /**
     * Builds the MAC text of the interface named "wlan0", case-insensitively; any other interface
     * is skipped.
     */
    public static String getMacAddress(){
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all){
                if (! nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                // An interface without a hardware address gives an empty string, not the fallback
                // below.
                if (macBytes == null)
                    return "";
                StringBuilder mac = new StringBuilder();
                // Each byte becomes two uppercase hex digits and a colon; a byte of -1 formats as
                // "FF" because the formatter treats a negative byte as unsigned.
                for (byte b:macBytes)
                    mac.append(String.format("%02X:",b));
                // Drops the trailing colon, so six bytes give "AA:BB:CC:DD:EE:FF" rather than
                // ending with ':'.
                if (mac.length() > 0)
                    mac.deleteCharAt(mac.length() - 1);
                return  mac.toString();
            }
        }
        catch (Exception e){

        }
        // Reached when no "wlan0" interface exists or enumeration throws.
        return "02:00:00:00:00:00";
    }

    /**
     * Plots signalPower in dBm against obsNo. Once past five observations, the series is capped at
     * obsNo points and the x axis is widened to follow the newest point.
     */
    public void addSignalPoint(int signalPower,int obsNo){
        DataPoint dataPoint = new DataPoint(obsNo,signalPower);
        // For obsNo 8, appendData keeps at most 8 points and scrolls to the end. Up to 5
        // observations, the cap is 10.
        if (obsNo > 5) {
            signalSeries.appendData(dataPoint,true,obsNo);
            // Only the local copy changes, so the viewport below ends one step past the newest
            // point. The caller's counter is unaffected.
            obsNo++;
        }
        else
            signalSeries.appendData(dataPoint,true,10);

        // For obsNo 8 the check sees 9, and the x axis becomes 0..9; early points keep the 0..5
        // range set in onActivityCreated.
        if (obsNo > 5) {
            wifiPlot.getViewport().setMaxX(obsNo);
            wifiPlot.getViewport().setMinX(0);
            wifiPlot.getViewport().setXAxisBoundsManual(true);
        }
    }


    /**
     * Maps a centre frequency in MHz to a channel number using integer division; 2484 MHz is
     * matched on its own and gives 14.
     */
    int frequencyToChannel(int wifiFrequency) {
        if(wifiFrequency == 2484) {
            return 14;
        }
        else if(wifiFrequency < 2484) {
            // 2.4 GHz band: 2412 gives (2412 - 2407) / 5 = 1 and 2437 gives 6.
            return (wifiFrequency - 2407) / 5;
        }
        else
            return wifiFrequency / 5 - 1000;
    }

    @Override
    public void onTabLeft(int position) {

    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both fonts are loaded from the app's assets, Oswald for captions and Robo for values.
        oswaldFont = Typeface.createFromAsset(getActivity().getAssets(),"Oswald.ttf");
        roboFont = Typeface.createFromAsset(getActivity().getAssets(),"Robo.ttf");
        signalSeries = new LineGraphSeries<>();
        // Views are found through the activity rather than the fragment's own view, so the
        // inflated layout must already be attached to the activity here.
        wifiPlot = getActivity().findViewById(R.id.wifiPlot);
        wifiPlot.setTitle("Wifi Signal Strength (Dbm)");
        signalSeries.setDrawBackground(true);
        // Starts the x axis at 0..5 and fixes the y axis at -100..-50 dBm; addSignalPoint widens
        // the x axis later.
        wifiPlot.getViewport().setMinX(0);
        wifiPlot.getViewport().setMaxX(5);
        wifiPlot.getViewport().setMinY(-100);
        wifiPlot.getViewport().setMaxY(-50);
        wifiPlot.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.BOTH);
        GridLabelRenderer gridLabel = wifiPlot.getGridLabelRenderer();
        gridLabel.setVerticalAxisTitle("Dbm");
        gridLabel.setHorizontalAxisTitle("Observation No.");
        wifiPlot.getViewport().setYAxisBoundsManual(true);
        wifiPlot.getViewport().setXAxisBoundsManual(true);
        signalSeries.setThickness(5);
        signalSeries.setBackgroundColor(Color.WHITE);
        AppCompatButton openComplete = getActivity().findViewById(R.id.wifi_complete);
        openComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(),ActivityWifi.class));
            }
        });

        wifiPlot.addSeries(signalSeries);
        // Each row repeats one pattern: the value field is kept as a field in Robo, and its
        // caption is styled in Oswald and not kept.
        ssidValue = getActivity().findViewById(R.id.w_ssid_Value);
        ssidValue.setTypeface(roboFont);
        TextView ssidText = getActivity().findViewById(R.id.w_ssid);
        ssidText.setTypeface(oswaldFont);
        bssidValue = getActivity().findViewById(R.id.w_bssid_Value);
        bssidValue.setTypeface(roboFont);
        TextView bssid = getActivity().findViewById(R.id.w_bssid);
        bssid.setTypeface(oswaldFont);
        channelValue = getActivity().findViewById(R.id.w_channel_Value);
        channelValue.setTypeface(roboFont);
        TextView channel = getActivity().findViewById(R.id.w_channel);
        channel.setTypeface(oswaldFont);
        dhcpValue = getActivity().findViewById(R.id.w_dhcp_Value);
        dhcpValue.setTypeface(roboFont);
        TextView dhcp = getActivity().findViewById(R.id.w_dhcp);
        dhcp.setTypeface(oswaldFont);
        dnsOneValue = getActivity().findViewById(R.id.w_DNS_one_Value);
        dnsOneValue.setTypeface(roboFont);
        TextView dnsOne = getActivity().findViewById(R.id.w_DNS_one);
        dnsOne.setTypeface(oswaldFont);
        dnsTwoValue = getActivity().findViewById(R.id.w_DNS_two_Value);
        dnsTwoValue.setTypeface(roboFont);
        TextView dnsTwo = getActivity().findViewById(R.id.w_DNS_two);
        dnsTwo.setTypeface(oswaldFont);
        frequencyValue = getActivity().findViewById(R.id.w_frequency_Value);
        frequencyValue.setTypeface(roboFont);
        TextView frequency = getActivity().findViewById(R.id.w_frequency);
        frequency.setTypeface(oswaldFont);
        gatewayValue = getActivity().findViewById(R.id.w_gateway_Value);
        gatewayValue.setTypeface(roboFont);
        TextView gateway = getActivity().findViewById(R.id.w_gateway);
        gateway.setTypeface(oswaldFont);
        ipValue = getActivity().findViewById(R.id.w_ip_wifi_value);
        ipValue.setTypeface(roboFont);
        TextView ip = getActivity().findViewById(R.id.w_ip_wifi);
        ip.setTypeface(oswaldFont);
        macValue = getActivity().findViewById(R.id.w_mac_Value);
        macValue.setTypeface(roboFont);
        TextView mac = getActivity().findViewById(R.id.w_mac);
        mac.setTypeface(oswaldFont);
        manufacturerValue = getActivity().findViewById(R.id.w_manufacturer_Value);
        manufacturerValue.setTypeface(roboFont);
        TextView manufacturer = getActivity().findViewById(R.id.w_manufacturer);
        manufacturer.setTypeface(oswaldFont);
        netmaskValue = getActivity().findViewById(R.id.w_netmask_Value);
        netmaskValue.setTypeface(roboFont);
        TextView netmask = getActivity().findViewById(R.id.w_netmask);
        netmask.setTypeface(oswaldFont);
        wifiSpeedValue = getActivity().findViewById(R.id.w_wifispeed_Value);
        wifiSpeedValue.setTypeface(roboFont);
        TextView wifiSpeedText = getActivity().findViewById(R.id.w_wifispeed);
        wifiSpeedText.setTypeface(oswaldFont);
        wifiStrengthValue = getActivity().findViewById(R.id.w_wifistrength_Value);
        wifiStrengthValue.setTypeface(roboFont);
        TextView wifiStrengthText = getActivity().findViewById(R.id.w_wifistrength);
        wifiStrengthText.setTypeface(oswaldFont);
        leaseValue = getActivity().findViewById(R.id.w_lease_Value);
        leaseValue.setTypeface(roboFont);
        TextView lease = getActivity().findViewById(R.id.w_lease);
        lease.setTypeface(oswaldFont);
        // The dial holds 100 plus the dBm value, because the receiver sets it that way; its labels
        // subtract 100 again to show dBm.
        speedometer=getActivity().findViewById(R.id.speedView_wifi);
        speedometer.setMajorTickStep(5);
        speedometer.setMinorTicks(1);
        speedometer.setLabelConverter(new SpeedometerView.LabelConverter() {
            @Override
            public String getLabelFor(double speed, double maxSpeed) {
                // A dial position of 30 is labelled "-70".
                return  String.valueOf((int)Math.round(speed) - 100);
            }
        });
        // On the 100-offset scale: red covers -100..-85 dBm, yellow -85..-70 and green -70..-50.
        speedometer.addColoredRange(0,15,Color.RED);
        speedometer.addColoredRange(15,30,Color.YELLOW);
        speedometer.addColoredRange(30,50,Color.GREEN);
        // Runs last because it writes into the TextViews found above.
        updateWifiInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver registered here is the same object unregistered in onDestroy, so wifiReceiver must
        // not be reassigned in between.
        wifiReceiver = new WifiSpeedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.me.wifi.change");
        getActivity().registerReceiver(wifiReceiver,filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment container adds the view.
        return inflater.inflate(R.layout.fragment_wifi, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(wifiReceiver);
    }

    public void updateWifiInfo(){
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // Connected through something other than Wi-Fi: returns at once and leaves every field
            // as it was, with no toast.
            if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI)
                return;
            WifiManager wm = (WifiManager) getActivity().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            wifiInfo = wm.getConnectionInfo();
            String dns1 = "";
            String ipAddress="";
            String macAddress="";
            String dns2 = "";
            String linkSpeed = "";
            // A null wifiInfo skips this block and falls through to the "Not Connected" texts,
            // without the toast.
            if (wifiInfo != null) {
                String ssid = "";
                if(!TextUtils.isEmpty(wifiInfo.getSSID()))
                    ssid = wifiInfo.getSSID();
                String bssid = "";
                if(!TextUtils.isEmpty(wifiInfo.getBSSID()))
                    bssid = wifiInfo.getBSSID();
                macAddress = getMacAddress();
                String manufacturer = Build.MANUFACTURER;
                int frequency = wifiInfo.getFrequency();
                String gateway = "";
                String netmask = "";
                String leaseDuration = "";
                // Uses the same frequency shown below, for example 2437 MHz gives channel 6.
                String channel =frequencyToChannel(wifiInfo.getFrequency())+"";
                int ip = wifiInfo.getIpAddress();
                linkSpeed = wifiInfo.getLinkSpeed() + "";
                String dhcpServer = "";
                // The gateway, netmask, DHCP server and DNS values are IPv4 addresses packed in
                // ints; formatIpAddress renders each as dotted text.
                DhcpInfo dhcpInfo = wm.getDhcpInfo();
                int gatewayInt = dhcpInfo.gateway;
                int netmaskInt = dhcpInfo.netmask;
                long leaseDurationInt = dhcpInfo.leaseDuration;
                DateFormat format = new SimpleDateFormat(":mm:ss");
                // The lease is a duration in seconds, so format it in UTC from milliseconds
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Whole hours lead, so a lease of a day or more keeps its days: 7200 s formats as
                // "02:00:00" and 86400 s as "24:00:00".
                leaseDuration = String.format(Locale.US, "%02d", leaseDurationInt / 3600) + format.format(leaseDurationInt * 1000);
                int dhcpInt = dhcpInfo.serverAddress;
                int dnsOneInt = dhcpInfo.dns1;
                int dnsTwoInt = dhcpInfo.dns2;
                if (dhcpInt != 0) {
                    dhcpServer = Formatter.formatIpAddress(dhcpInt);
                }
                if (ip != 0) {
                    ipAddress = Formatter.formatIpAddress(ip);
                }
                if(netmaskInt!=0) {
                    netmask = Formatter.formatIpAddress(netmaskInt);
                }
                if (dnsOneInt!= 0){
                    dns1 = Formatter.formatIpAddress(dnsOneInt);
                }
                if (dnsTwoInt!=0) {
                    dns2 = Formatter.formatIpAddress(dnsTwoInt);
                }
                if(gatewayInt!=0)
                    gateway = Formatter.formatIpAddress(gatewayInt);
                // SSID and BSSID are shown exactly as getSSID and getBSSID return them, or empty
                // when they are empty.
                ssidValue.setText(ssid);
                bssidValue.setText(bssid);
                channelValue.setText(channel);
                dhcpValue.setText(""+dhcpServer);
                dnsOneValue.setText(""+dns1);
                dnsTwoValue.setText(""+dns2);
                frequencyValue.setText(frequency+ " MHz");
                leaseValue.setText(leaseDuration+" (hh:mm:ss)");
                gatewayValue.setText(gateway);
                ipValue.setText(ipAddress);
                macValue.setText(macAddress);
                manufacturerValue.setText(manufacturer);
                netmaskValue.setText(netmask);
                wifiSpeedValue.setText(linkSpeed);
                // The return skips the placeholder texts below, which are only for the unconnected
                // and null-info cases.
                return;
            }
        } else {
            // No active network, or one that is not connected: the toast shows and the fields fall
            // through to placeholders.
            Toast.makeText(getActivity(),"Not Connected",Toast.LENGTH_SHORT).show();
        }
        // The strength field is not reset here, so it keeps the last value the receiver wrote.
        ssidValue.setText("Not Connected");
        bssidValue.setText("Not Connected");
        wifiSpeedValue.setText("Not Connected");
        channelValue.setText("...");
        dhcpValue.setText("...");
        dnsOneValue.setText("...");
        dnsTwoValue.setText("...");
        frequencyValue.setText("...");
        leaseValue.setText("...");
        gatewayValue.setText("...");
        ipValue.setText("...");
        macValue.setText("...");
        manufacturerValue.setText("...");
        netmaskValue.setText("...");
    }

    /**
     * Handles each "com.me.wifi.change" broadcast. "wifi_speed" is used as the signal level in dBm
     * and "wifi_link" as the link speed in Mbps; each defaults to 0 when absent.
     */
    public class WifiSpeedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int rssi = intent.getIntExtra("wifi_speed",0);
            int linkSpeed = intent.getIntExtra("wifi_link",0);
            // -70 dBm moves the dial to 30, the border between the yellow and green ranges.
            speedometer.setSpeed(100 + rssi);
            wifiSpeedValue.setText(linkSpeed+" Mbps");
            wifiStrengthValue.setText(rssi+" dbm");
            // The post-increment plots this reading at the current count and advances the shared
            // counter for the next broadcast.
            addSignalPoint(rssi,observationCount++);
        }
    }
}
