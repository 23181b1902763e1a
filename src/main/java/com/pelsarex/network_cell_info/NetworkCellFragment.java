/*
 * Shows the phone's mobile-network details, the serving cell's signal in dBm on a scrolling line
 * graph and a bar icon, and the first three reported cells as text and in the neighbours
 * SharedPreferences file. onCreateView loads two typefaces, then onActivityCreated binds the
 * views, sets up the graph and starts a one-second polling task. Once permissions and SIM state
 * allow, it calls updateNetworkInfo, which fills the labels and registers the inner
 * SignalStrengthListener. From then on two paths feed the same sampleCount, currentDbm and
 * dataSeries: the polling task through readServingCell, and the listener's
 * onSignalStrengthsChanged, which also starts readNeighbourCells unless isCollecting is set.
 * Selecting tab 0 refreshes the labels, and onDestroy stops the listener and the polling task.
 */
package com.pelsarex.network_cell_info;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Of WifiSignalListener, this class overrides onTabLeft and onTabSelected. Every view field stays
 * null until onActivityCreated binds it, so any method that writes to the views must not run
 * before that callback.
 */
public class NetworkCellFragment extends Fragment implements WifiSignalListener {
    /**
     * Registered with telephonyManager by updateNetworkInfo. Each call of that method builds and
     * registers a new listener and keeps only the latest one here, which is the one onDestroy
     * passes to listen with LISTEN_NONE.
     */
    SignalStrengthListener phoneListener;
    /**
     * Assigned only in updateNetworkInfo, so it stays null until that method runs with
     * READ_PHONE_STATE granted. readNeighbourCells and onDestroy check it for null. The listener's
     * level helpers use it directly, which holds because the listener is only created after this
     * assignment.
     */
    TelephonyManager telephonyManager;
    /**
     * Both typefaces are loaded in onCreateView, which runs before onActivityCreated applies them.
     * labelTypeface goes on the caption views and valueTypeface on the value views.
     */
    Typeface labelTypeface;
    Typeface valueTypeface;
    /**
     * The value views are found through the activity in onActivityCreated. The matching caption
     * views stay local there and only receive a typeface.
     */
    TextView simOperatorText;
    TextView netOperatorText;
    TextView deviceIdText;
    TextView networkTypeText;
    TextView signalStrengthText;
    TextView dataStateText;
    TextView dataActivityText;
    TextView cellInfoText;

    TextView mncText;
    TextView mccText;
    TextView countryCodeText;
    TextView ipText;
    TextView roamingText;
    TextView phoneTypeText;
    ImageView signalImage;

    /**
     * Holds the single series dataSeries. Each point's x is the sample number and its y is a dBm
     * reading.
     */
    public GraphView graphView;
    /**
     * Latest serving-cell dBm, written both by readServingCell and by the listener. It is 0 until
     * the first reading, and updateNetworkInfo shows it as it stands.
     */
    public int currentDbm;

    /**
     * Set for the length of a readServingCell or readNeighbourCells call and cleared in their
     * finally blocks. onSignalStrengthsChanged reads it to skip a neighbour read while a read is
     * flagged.
     */
    boolean isCollecting = false;

    /**
     * Shared x counter for both writers of the graph. It is pre-incremented before each point, so
     * the first point gets x 1.
     */
    int sampleCount = 0;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment, and refreshTask runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * Created in onActivityCreated. readServingCell and the listener append to it, so neither may
     * run before that callback.
     */
    LineGraphSeries<DataPoint> dataSeries;

    /**
     * Handles runnable post 1second
     */
    private Runnable refreshTask = new Runnable() {
        public void run() {
            // Reads first, then re-posts itself with a 1000 ms delay, so a reading happens about
            // once a second until onDestroy removes the callback. Without READ_PHONE_STATE the
            // read does nothing but log.
            readServingCell();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Handles the result of the permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 11 is the request code passed to requestPermissions in onActivityCreated.
        if (requestCode == 11) {
            // Both permissions are checked again directly, because grantResults holds one entry
            // per requested permission and only its first entry is read here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // Same SIM check and fallback texts as in onActivityCreated; keep the two in step.
                if (isSimReady()) {
                    updateNetworkInfo();
                } else {
                    netOperatorText.setText("No Network!");
                    simOperatorText.setText("Insert a valid SIM");

                }

            } else {

                // The labels stay unfilled. The polling task keeps running, but readServingCell
                // skips its work while READ_PHONE_STATE is missing.
                Toast.makeText(getActivity(), "Cannot function as permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Method to show network type label
     *
     * @param networkType
     * @return String label
     */
    public String networkTypeLabel(int networkType) {
        // Maps a TelephonyManager network type code to a display label. GPRS shares the EDGE
        // label, the four HSPA codes share one label, and EVDO revisions 0, A and B share one. Any
        // code not listed, including NR and unknown, gives Unknown.
        String label;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:

                label = "EDGE - 2G";
                break;


            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                label = "HSPA - 3G";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                label = "EVDO - 3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                label = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                label = "UMTS - 3G";
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
                label = "LTE - 4G";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                label = "CDMA - 2G";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                label = "GSM - 2G";
                break;

            default:
                label = "Unknown";
                break;
        }

        return label;
    }

    /**
     * Method to show phone type label
     *
     * @param phoneType
     * @return String label
     */
    public String phoneTypeName(int phoneType) {
        // Any phone type other than the four listed gives the empty string, which
        // updateNetworkInfo shows as a blank label.
        String result;
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_GSM:
                result = "GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                result = "CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                result = "SIP";
                break;
            case TelephonyManager.PHONE_TYPE_NONE:
                result = "None";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Method to show data activity name label
     *
     * @param dataActivity
     * @return String label
     */
    public String dataActivityName(int dataActivity) {
        // Maps the five DATA_ACTIVITY codes to labels; DORMANT gets its own label apart from NONE.
        // Any other code gives the empty string.
        String result;
        switch (dataActivity) {
            case TelephonyManager.DATA_ACTIVITY_NONE:
                result = "None";
                break;
            case TelephonyManager.DATA_ACTIVITY_IN:
                result = "In";
                break;
            case TelephonyManager.DATA_ACTIVITY_INOUT:
                result = "In Out";
                break;
            case TelephonyManager.DATA_ACTIVITY_OUT:
                result = "Out";
                break;
            case TelephonyManager.DATA_ACTIVITY_DORMANT:
                result = "Dormant";
                break;
            default:
                result = "";
                break;
        }

        return result;
    }

    /**
     * Method to show data state label
     *
     * @param dataState
     * @return String label
     */
    public String dataStateName(int dataState) {
        // Maps the four DATA_ codes for connection state to labels. Any other code gives the empty
        // string, so the state label shows blank.
        String result;
        switch (dataState) {
            case TelephonyManager.DATA_CONNECTED:
                result = "Connected";
                break;
            case TelephonyManager.DATA_CONNECTING:
                result = "Connecting";
                break;
            case TelephonyManager.DATA_DISCONNECTED:
                result = "Not Connected";
                break;
            case TelephonyManager.DATA_SUSPENDED:
                result = "Suspended";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Method to read neighbor cell information
     */
    public void readNeighbourCells() {
        // Does nothing until updateNetworkInfo has set telephonyManager, and also does nothing
        // when READ_PHONE_STATE is missing.
        if (telephonyManager != null) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest
                    .permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // A NullPointerException anywhere in the read, for example from getActivity()
                // after the fragment is detached, ends the read silently. Cells already handled
                // stay committed, and the text view is not updated.
                try {
                    isCollecting = true; //Prevent Multi running
                    List<CellInfo> infos = telephonyManager.getAllCellInfo();
                    // Collects one text line per handled cell. The text is only set when the list
                    // is non-empty, so an empty or null list leaves the previous text in place.
                    String cellList = "";

                    if (infos != null && infos.size() >= 1) {

                        int count = 0;
                        for (final CellInfo info : infos) {
                            // count is the 1-based position in the list and grows for every entry,
                            // so only the first three entries are stored. An unhandled cell type
                            // among the first three still uses up its position, and no later entry
                            // takes its place.
                            count++;
                            if (count <= 3) {

                                if (info instanceof CellInfoGsm) {
                                    CellSignalStrengthGsm gsm = ((CellInfoGsm) info).getCellSignalStrength();
                                    CellIdentityGsm identityGsm = ((CellInfoGsm) info).getCellIdentity();

                                    // Entries are keyed by position, so slot N of the neighbours
                                    // file is overwritten by whichever cell is Nth in this read.
                                    // Slots beyond the current list size keep their values from
                                    // earlier reads.
                                    int lac = identityGsm.getLac();
                                    int mnc = identityGsm.getMnc();
                                    int mcc = identityGsm.getMcc();

                                    int cid = identityGsm.getCid();

                                    int dbm = gsm.getDbm();



                                    cellList += "Cell Id : " + cid + "- S.Strength : " + dbm + " " +
                                            "Dbm \n ";
                                    // Each cell gets its own editor and a synchronous commit.
                                    // cdma_N is false for slots that hold lac_, mnc_ and mcc_
                                    // keys, and x records the position written last.
                                    SharedPreferences.Editor prefsEditor =
                                            getActivity().getSharedPreferences("neighbours", Context.MODE_PRIVATE).edit();

                                    prefsEditor.putBoolean("cdma_" + count, false);
                                    prefsEditor.putInt("lac_" + count, lac);
                                    prefsEditor.putInt("mnc_" + count, mnc);
                                    prefsEditor.putInt("mcc_" + count, mcc);
                                    prefsEditor.putInt("id_" + count, cid);
                                    prefsEditor.putInt("signal_" + count, dbm);

                                    prefsEditor.putString("netw_" + count, "GSM");

                                    prefsEditor.putInt("x", count);


                                    prefsEditor.commit();


                                } else if (info instanceof CellInfoLte) {
                                    CellSignalStrengthLte lte = ((CellInfoLte) info).getCellSignalStrength();
                                    CellIdentityLte identityLte = ((CellInfoLte) info).getCellIdentity();

                                    // LTE stores its tracking area code under the same lac_ key
                                    // that GSM and WCDMA use, and stores its ci under id_.
                                    int tac = identityLte.getTac();
                                    int mnc = identityLte.getMnc();
                                    int mcc = identityLte.getMcc();

                                    int ci = identityLte.getCi();
                                    int dbm = lte.getDbm();

                                    cellList += "Cell Id : " + ci +
                                            "- S.Strength : " + dbm + " Dbm \n";

                                    SharedPreferences.Editor prefsEditor = getActivity().getSharedPreferences("neighbours", Context.MODE_PRIVATE).edit();

                                    prefsEditor.putBoolean("cdma_" + count, false);
                                    prefsEditor.putInt("lac_" + count, tac);
                                    prefsEditor.putInt("mnc_" + count, mnc);
                                    prefsEditor.putInt("mcc_" + count, mcc);
                                    prefsEditor.putInt("id_" + count, ci);
                                    prefsEditor.putInt("x", count);

                                    prefsEditor.putInt("signal_" + count, dbm);
                                    prefsEditor.putString("netw_" + count, "LTE");


                                    prefsEditor.commit();


                                } else if (info instanceof CellInfoCdma) {
                                    CellSignalStrengthCdma cdma = ((CellInfoCdma) info).getCellSignalStrength();
                                    CellIdentityCdma identity = ((CellInfoCdma) info).getCellIdentity();


                                    // CDMA stores the base-station latitude and longitude and uses
                                    // the system id as its cell id. The lac_, mnc_ and mcc_ keys
                                    // for this slot keep whatever an earlier read wrote there.
                                    int latitude = identity.getLatitude();
                                    int longitude = identity.getLongitude();
                                    int cdmaCid = identity.getSystemId();

                                    int dbm = cdma.getDbm();
                                    cellList += "Cell Id : " + cdmaCid
                                            + "- S.Strength :" + dbm + " Dbm \n";
                                    SharedPreferences.Editor prefsEditor = getActivity().getSharedPreferences("neighbours", Context.MODE_PRIVATE).edit();

                                    prefsEditor.putBoolean("cdma_" + count, true);
                                    prefsEditor.putInt("lat_" + count, latitude);
                                    prefsEditor.putInt("lon_" + count, longitude);
                                    prefsEditor.putInt("id_" + count, cdmaCid);


                                    prefsEditor.putInt("signal_" + count, dbm);
                                    prefsEditor.putString("netw_" + count, "CDMA");
                                    prefsEditor.putInt("x", count);

                                    prefsEditor.commit();


                                } else if (info instanceof CellInfoWcdma) {
                                    // WCDMA cells are stored with the same keys as GSM, but netw_
                                    // is set to UMTS.
                                    CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) info).getCellSignalStrength();
                                    CellIdentityWcdma identity = ((CellInfoWcdma) info).getCellIdentity();
                                    int lac = identity.getLac();
                                    int mnc = identity.getMnc();
                                    int mcc = identity.getMcc();
                                    int dbm = wcdma.getDbm();
                                    int wcdmaCid = identity.getCid();
                                    cellList += "Cell Id : " + wcdmaCid + "- S.Strength : " + dbm + "Dbm \n";
                                    SharedPreferences.Editor prefsEditor = getActivity().getSharedPreferences("neighbours", Context.MODE_PRIVATE).edit();

                                    prefsEditor.putBoolean("cdma_" + count, false);
                                    prefsEditor.putInt("lac_" + count, lac);
                                    prefsEditor.putInt("mnc_" + count, mnc);
                                    prefsEditor.putInt("mcc_" + count, mcc);
                                    prefsEditor.putInt("id_" + count, wcdmaCid);
                                    prefsEditor.putInt("signal_" + count, dbm);
                                    prefsEditor.putString("netw_" + count, "UMTS");
                                    prefsEditor.putInt("x", count);

                                    prefsEditor.commit();


                                }
                            }
                        }

                        // Replaces the whole text with the lines from this read.
                        cellInfoText.setText(cellList);
                    }
                } catch (NullPointerException ignored) {

                } finally {
                    isCollecting = false;
                }
            }
        }
    }

    /**
     * Method to read serving cell parameters like signal strength
     */
    public void readServingCell() {
        // Called every second by refreshTask. It fetches its own TelephonyManager, so it works
        // even before updateNetworkInfo has set the field, but it still needs READ_PHONE_STATE.
        Log.i("ntw", "Serving cell recording");
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest
                .permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            Log.i("ntw", "Serving cell Manager granted");
            try {
                isCollecting = true; //Prevent Multi running
                // getCellConnectionStatus exists from API 28, which this check requires. On older
                // versions the method only logs, and the graph is fed only by the listener.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    List<CellInfo> infos =
                            manager.getAllCellInfo();
                    if (infos != null && infos.size() >= 1) {


                        for (final CellInfo info : infos) {
                            // first if for registered serving cell

                            Log.i("ntw", "conectionTyp " + info.getCellConnectionStatus());


                            // Only cells reported as primary serving are plotted. Neighbour cells
                            // and cells with no connection status are skipped.
                            if (info.getCellConnectionStatus() == CellInfo
                                    .CONNECTION_PRIMARY_SERVING) {
                                Log.i("ntw", "Serving cell detected");
                                // Each of the four handled types sets currentDbm and the label the
                                // same way. A serving cell of another type, such as NR, still
                                // reaches the graph step below with the previous currentDbm.
                                if (info instanceof CellInfoGsm) {
                                    CellSignalStrengthGsm gsm =
                                            ((CellInfoGsm) info).getCellSignalStrength();
                                    currentDbm = gsm.getDbm();
                                    int asuLevel = gsm.getAsuLevel();
                                    signalStrengthText.setText(currentDbm + " Dbm  *  " +
                                            asuLevel + " Asu");
                                    Log.i("ntw", "Serving cell is Gsm");

                                } else if (info instanceof CellInfoLte) {
                                    CellSignalStrengthLte lte =
                                            ((CellInfoLte) info).getCellSignalStrength();
                                    currentDbm = lte.getDbm();
                                    int asuLevel = lte.getAsuLevel();
                                    signalStrengthText.setText(currentDbm + " Dbm  *  " +
                                            asuLevel + " Asu");
                                    Log.i("ntw", "Serving cell is Lte");
                                } else if (info instanceof CellInfoCdma) {
                                    CellSignalStrengthCdma cdma =
                                            ((CellInfoCdma) info).getCellSignalStrength();
                                    currentDbm = cdma.getDbm();
                                    int asuLevel = cdma.getAsuLevel();
                                    signalStrengthText.setText(currentDbm + " Dbm  *  " +
                                            asuLevel + " Asu");
                                    Log.i("ntw", "Serving cell is Cdma");

                                } else if (info instanceof CellInfoWcdma) {
                                    CellSignalStrengthWcdma wcdma =
                                            ((CellInfoWcdma) info).getCellSignalStrength();
                                    currentDbm = wcdma.getDbm();
                                    int asuLevel = wcdma.getAsuLevel();
                                    signalStrengthText.setText(currentDbm + " Dbm  *  " +
                                            asuLevel + " Asu");
                                    Log.i("ntw", "Serving cell is Wcdma ");

                                }
                                // Pre-incrementing gives x 1 to 5 for the first five points, which
                                // are kept with a limit of 10. From the sixth point on,
                                // sampleCount is both the x value and, post-incremented, the point
                                // limit, so it grows by two per point. For example, x 6 is
                                // appended with limit 6 and the counter becomes 7, then the next
                                // point gets x 8 with limit 8.
                                DataPoint dataPoint = new DataPoint(++sampleCount, currentDbm);
                                if (sampleCount > 5) {
                                    dataSeries.appendData(dataPoint,
                                            true, sampleCount++);
                                } else {
                                    dataSeries.appendData(dataPoint, true, 10);
                                }

                                // After five samples the x range is reset to 0 to sampleCount on
                                // each point. Until then the 0 to 5 range set in onActivityCreated
                                // stands.
                                if (sampleCount > 5) {
                                    graphView.getViewport().setMaxX(sampleCount);
                                    graphView.getViewport().setMinX(0);
                                    graphView.getViewport().setXAxisBoundsManual(true);

                                }
                            }

                        }
                        // Clears the neighbour text after each pass on API 28 and later, so the
                        // list that readNeighbourCells writes stays visible only until the next
                        // one-second tick.
                        cellInfoText.setText("");
                    }
                }
            } catch (NullPointerException ignored) {


            } finally {
                isCollecting = false;
            }

        }


    }


    /**
     * Method to check whether the SIM is ready
     *
     * @return boolean
     */
    public boolean isSimReady() {
        // Reads the SIM state up to five times from a fresh TelephonyManager. Absent,
        // network-locked, PIN-required, PUK-required and unknown count as not ready. Any other
        // state, including ready, counts as ready.
        TelephonyManager telManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        return !(
                telManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT
                        || telManager.getSimState() == TelephonyManager.SIM_STATE_NETWORK_LOCKED
                        || telManager.getSimState() == TelephonyManager.SIM_STATE_PIN_REQUIRED
                        || telManager.getSimState() == TelephonyManager.SIM_STATE_PUK_REQUIRED
                        || telManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN);
    }

    /**
     * Method to fill/initiate labels
     */

    public void updateNetworkInfo() {

        // Without READ_PHONE_STATE only a toast is shown, and both telephonyManager and the
        // listener stay unset.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest
                .permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // This is the only place where telephonyManager is assigned and the listener
            // registered. The listener's dBm readings and the neighbour reads start only after a
            // call here.
            telephonyManager = (TelephonyManager) getActivity().getSystemService(Context
                    .TELEPHONY_SERVICE);
            // Appending the empty string makes every value a String. A null result becomes the
            // text null instead of staying null.
            String simOperator = telephonyManager.getSimOperatorName() + "";
            String netOperator = telephonyManager.getNetworkOperatorName() + "";


            String networkType = networkTypeLabel(telephonyManager.getNetworkType()) + "";
            // Each call builds a new listener for signal-strength changes and registers it,
            // keeping only the latest one in phoneListener.
            phoneListener = new SignalStrengthListener();
            telephonyManager.listen(phoneListener,
                    PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            String dataState = dataStateName(telephonyManager.getDataState()) + "";
            String dataActivity = dataActivityName(telephonyManager.getDataActivity()) + "";

            String netOperatorStr = telephonyManager.getNetworkOperator() + "";

            int mnc = 0, mcc = 0;

            // getNetworkOperator gives the MCC followed by the MNC. The first three characters are
            // parsed as the MCC and the rest as the MNC, so 12345 gives MCC 123 and MNC 45. Both
            // stay 0 when the string is empty.
            if (!TextUtils.isEmpty(netOperatorStr)) {
                mcc = Integer.parseInt(netOperatorStr.substring(0, 3));
                mnc = Integer.parseInt(netOperatorStr.substring(3));
            }
            String countryCode = telephonyManager.getNetworkCountryIso() + "";
            String ipAddress = IpAddressUtil.getIpAddress(true) + "";
            String roamingStr = telephonyManager.isNetworkRoaming() ? "Yes" : "No";
            String phoneType = phoneTypeName(telephonyManager.getPhoneType()) + "";

            // With no SIM operator name, the label shows the MNC parsed above instead.
            if (simOperator.equals("")) {
                simOperatorText.setText(mnc + " (MNC - Mobile Network Code)");
            } else {
                simOperatorText.setText(simOperator);
            }

            netOperatorText.setText(netOperator);
            // The device id is read only up to API 26. On later versions the label is left as it
            // was.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                deviceIdText.setText(telephonyManager.getDeviceId() + "");
            }
            countryCodeText.setText(countryCode);
            dataActivityText.setText(dataActivity);
            dataStateText.setText(dataState);
            // An empty address string shows as not Connected.
            ipText.setText(ipAddress.equals("") ? "not Connected" : ipAddress);
            mccText.setText(mcc + " ");
            mncText.setText(mnc + " ");
            // Shows the bare number without a unit. The listener and readServingCell later replace
            // it with the combined dBm and Asu text.
            signalStrengthText.setText(currentDbm + "");
            networkTypeText.setText(networkType);
            phoneTypeText.setText(phoneType);
            roamingText.setText(roamingStr);


        } else {
            Toast.makeText(getActivity(), "No Permission", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onTabLeft(int position) {
        // Only position 0, this Cell tab's own, has any effect; it drops the field's reference to
        // the listener and leaves the registration with telephonyManager as it is.
        if (position == 0) {
            phoneListener = null;
        }
    }

    @Override
    public void onTabSelected(int position) {
        // Only position 0, this Cell tab's own, refreshes the labels; any other value is ignored.
        if (position == 0) {
            updateNetworkInfo();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity, because the fragment's view from onCreateView is
        // in the activity's hierarchy by this callback. Every lookup must finish before the
        // handler post and the updateNetworkInfo calls below, since both write to these fields.
        netOperatorText = getActivity().findViewById(R.id
                .c_netoperator_Value);
        netOperatorText.setTypeface(valueTypeface);

        dataSeries = new LineGraphSeries<>();
        graphView = getActivity().findViewById(R.id.cellPlot);
        graphView.setTitle("Network Signal Strength (Dbm)");
        graphView.addSeries(dataSeries);
        dataSeries.setDrawBackground(true);

        // Axes start fixed: x runs from 0 to 5 until more than five samples widen it, and y runs
        // from -125 to -60 dBm, so readings outside that band fall off the visible area.
        graphView.getViewport().setMinX(0);
        graphView.getViewport().setMaxX(5);
        graphView.getViewport().setMinY(-125);
        graphView.getViewport().setMaxY(-60);

        GridLabelRenderer gridLabel = graphView.getGridLabelRenderer();
        gridLabel.setVerticalAxisTitle("Dbm");
        gridLabel.setHorizontalAxisTitle("Observation No.");
        graphView.getViewport().setYAxisBoundsManual(true);
        graphView.getViewport().setXAxisBoundsManual(true);
        dataSeries.setThickness(5);
        AppCompatButton cellButton = getActivity().findViewById(R.id
                .cell_complete);
        // Tapping the button opens ActivityCell.
        cellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), ActivityCell.class));
            }
        });

        TextView netOperator = getActivity().findViewById(R.id.c_netoperator);
        netOperator.setTypeface(labelTypeface);
        simOperatorText = getActivity().findViewById(R.id
                .c_simOperator_Value);
        simOperatorText.setTypeface(valueTypeface);

        TextView simOperator = getActivity().findViewById(R.id.c_simOperator);
        simOperator.setTypeface(labelTypeface);

        networkTypeText = getActivity().findViewById(R.id
                .c_netType_Value);
        networkTypeText.setTypeface(valueTypeface);

        TextView netType = getActivity().findViewById(R.id.c_netType);
        netType.setTypeface(labelTypeface);

        signalStrengthText = getActivity().findViewById(R.id
                .c_netStrength_Value);
        signalStrengthText.setTypeface(valueTypeface);

        TextView signalStrength = getActivity().findViewById(R.id.c_netStrength);
        signalStrength.setTypeface(labelTypeface);

        dataStateText = getActivity().findViewById(R.id
                .c_DataState_Value);
        dataStateText.setTypeface(valueTypeface);

        TextView dataState = getActivity().findViewById(R.id.c_DataState);
        dataState.setTypeface(labelTypeface);


        dataActivityText = getActivity().findViewById(R.id
                .c_DataActivity_Value);
        dataActivityText.setTypeface(valueTypeface);

        TextView dataActivity = getActivity().findViewById(R.id.c_DataActivity);
        dataActivity.setTypeface(labelTypeface);

        cellInfoText = getActivity().findViewById(R.id.c_Cell_Value);
        cellInfoText.setTypeface(valueTypeface);

        TextView cellInfo = getActivity().findViewById(R.id.c_Cell);
        cellInfo.setTypeface(labelTypeface);

        mncText = getActivity().findViewById(R.id.c_mnc_Value);
        mncText.setTypeface(valueTypeface);
        TextView mnc = getActivity().findViewById(R.id.c_mnc);
        mnc.setTypeface(labelTypeface);
        mccText = getActivity().findViewById(R.id.c_mcc_Value);
        mccText.setTypeface(valueTypeface);
        TextView mcc = getActivity().findViewById(R.id.c_mcc);
        mcc.setTypeface(labelTypeface);
        countryCodeText = getActivity().findViewById(R.id
                .c_countryCode_Value);
        countryCodeText.setTypeface(valueTypeface);
        TextView countryCode = getActivity().findViewById(R.id
                .c_countryCode);
        countryCode.setTypeface(labelTypeface);
        ipText = getActivity().findViewById(R.id.c_IP_Value);
        ipText.setTypeface(valueTypeface);
        TextView ip = getActivity().findViewById(R.id.c_IP);
        ip.setTypeface(labelTypeface);
        roamingText = getActivity().findViewById(R.id
                .c_Roaming_Value);
        roamingText.setTypeface(valueTypeface);
        TextView roaming = getActivity().findViewById(R.id.c_Roaming);
        roaming.setTypeface(labelTypeface);
        phoneTypeText = getActivity().findViewById(R.id
                .c_PhoneType_Value);
        phoneTypeText.setTypeface(valueTypeface);
        TextView phoneType = getActivity().findViewById(R.id.c_PhoneType);
        phoneType.setTypeface(labelTypeface);
        deviceIdText = getActivity().findViewById(R.id
                .c_DeviceId_Value);
        deviceIdText.setTypeface(valueTypeface);
        TextView deviceId = getActivity().findViewById(R.id.c_DeviceId);
        deviceId.setTypeface(labelTypeface);
        // The image is not changed until the listener's first callback picks a bar image.
        signalImage = getActivity().findViewById(R.id.signal_showing);
        // Reads the serving cell now and then once a second, until onDestroy removes it.
        handler.post(refreshTask);
        // If permissions are not granted, it will request permissions here
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 both permissions must be granted at run time. If either is missing, both
            // are requested and onActivityCreated returns here; onRequestPermissionsResult then does the SIM
            // check and fills the labels.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager
                    .PERMISSION_GRANTED) {


                String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};
                requestPermissions(permissions, 11);
                return;

            } else {
                if (isSimReady()) {
                    updateNetworkInfo();
                } else {
                    netOperatorText.setText("No Network!");
                    simOperatorText.setText("Insert a valid SIM");
                }
            }


        } else {
            // Below API 23 permissions are granted at install time, so the SIM check runs
            // directly.
            if (isSimReady()) {
                updateNetworkInfo();
            } else {
                netOperatorText.setText("No Network!");
                simOperatorText.setText("Insert a valid SIM");
            }

        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_cell, container, false);
        // Both fonts load from asset files on every view creation. onActivityCreated needs them
        // set before it applies them.
        labelTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Oswald.ttf");
        valueTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Robo.ttf");


        return v;
    }


    @Override
    public void onDestroy() {
        // Stops the signal callbacks before super.onDestroy(); any exception here is swallowed, so
        // super.onDestroy() is always reached.
        try {
            if (telephonyManager != null) {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }

        } catch (Exception e) {

        }

        // Removing refreshTask ends the one-second polling. Otherwise the task would go on calling
        // readServingCell after the fragment is destroyed.
        handler.removeCallbacks(refreshTask);
        super.onDestroy();
    }

    /**
     * Inner class, so it reads and writes the fragment's telephonyManager, currentDbm,
     * sampleCount, isCollecting and views directly. It turns each SignalStrength callback into one
     * dBm value for the label, the graph and the bar icon.
     */
    class SignalStrengthListener extends PhoneStateListener {
        /**
         * getGsmSignalStrength gives the GSM ASU value, 0 to 31, or 99 for unknown. A non-zero
         * value maps as 2 × ASU − 113, so ASU 20 gives −73 dBm. For 0 or 99 it tries a public
         * getGsmDbm by reflection and returns 0 if the lookup or the call fails.
         */
        private int gsmDbm(SignalStrength signalStrength) {
            int mdBm;
            int level =
                    signalStrength.getGsmSignalStrength();
            if (level == 99) {
                level = 0;
            }
            if (level != 0) {
                mdBm = (level * 2) - 113;
            } else {
                try {
                    Method method = SignalStrength.class.getMethod("getGsmDbm");
                    mdBm = (int) method.invoke(signalStrength);
                } catch (Throwable e) {
                    mdBm = 0;
                }
            }
            return mdBm;
        }

        /**
         * Calls a public getLteDbm by reflection. Any failure, including a missing method, gives
         * 0.
         */
        private int lteDbm(SignalStrength signalStrength) {
            int dBm;
            try {
                Method method = SignalStrength.class.getMethod("getLteDbm");
                dBm = (int) method.invoke(signalStrength);
            } catch (Throwable e) {
                dBm = 0;
            }
            return dBm;
        }

        /**
         * Returns 0 unless the current network type is LTE, so toDbm picks the LTE reading only
         * while on LTE. Otherwise it returns the value from getLteLevel, or 0 if that call fails.
         */
        private int lteLevel(SignalStrength signalStrength) {
            int level;
            if (telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_LTE) {
                level = 0;
            } else {
                try {
                    Method method = SignalStrength.class.getMethod("getLteLevel");
                    level = (int) method.invoke(signalStrength);
                } catch (Throwable e) {
                    level = 0;
                }
            }
            return level;
        }

        /**
         * Looks the method up with getDeclaredMethod, so only methods declared on SignalStrength
         * itself are found. Any exception, such as a missing or inaccessible method, gives 999,
         * which is then shown as the Asu figure.
         */
        private int invokeIntGetter(SignalStrength signalStrength, String methodName) {
            try {
                return (int) SignalStrength.class.getDeclaredMethod(methodName)
                        .invoke(signalStrength);
            } catch (Exception e) {
                return 999;
            }
        }

        /**
         * Calls a public getWcdmaDbm by reflection and gives 0 on any failure.
         */
        private int wcdmaDbm(SignalStrength signalStrength) {
            int dBm;
            try {
                Method method = SignalStrength.class.getMethod("getWcdmaDbm");
                dBm = (int) method.invoke(signalStrength);
            } catch (Throwable e) {
                dBm = 0;
            }
            return dBm;
        }

        /**
         * Uses the same gate as lteLevel but for NETWORK_TYPE_UMTS. On the HSPA types it returns
         * 0, so toDbm falls through to the GSM value.
         */
        private int wcdmaLevel(SignalStrength signalStrength) {
            int level;
            if (telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_UMTS) {
                level = 0;
            } else {
                try {
                    Method method = SignalStrength.class.getMethod("getWcdmaLevel");
                    level = (int) method.invoke(signalStrength);
                } catch (Throwable e) {
                    level = 0;
                }
            }
            return level;
        }

        /**
         * getCellSignalStrengths exists from API 29, which onSignalStrengthsChanged checks before
         * calling. Each recognised entry overwrites the strength and ASU in the result, so with
         * several entries the last recognised one wins. An empty or null list returns the object
         * as it was constructed.
         */
        public WifiSignalData collectCellSignals(SignalStrength ss) {
            List<CellSignalStrength> signalStrengths = ss.getCellSignalStrengths();
            WifiSignalData wifiSignalData = new WifiSignalData();
            if ((signalStrengths != null) && (signalStrengths.size() >= 1)) {
                for (CellSignalStrength signalStrength : signalStrengths) {
                    // asuLevel is only stored for recognised types, because the else branch
                    // continues before setAsuLevel.
                    int asuLevel = 0;
                    if (signalStrength instanceof CellSignalStrengthGsm) {
                        wifiSignalData.setSignalStrength(((CellSignalStrengthGsm) signalStrength)
                                .getDbm());

                        asuLevel = ((CellSignalStrengthGsm) signalStrength).getAsuLevel();
                    } else if (signalStrength instanceof CellSignalStrengthWcdma) {
                        wifiSignalData.setSignalStrength(((CellSignalStrengthWcdma) signalStrength)
                                .getDbm());
                        asuLevel = ((CellSignalStrengthWcdma) signalStrength).getAsuLevel();
                    } else if (signalStrength instanceof CellSignalStrengthLte) {
                        wifiSignalData.setSignalStrength(((CellSignalStrengthLte) signalStrength)
                                .getDbm());
                        asuLevel = ((CellSignalStrengthLte) signalStrength).getAsuLevel();
                    } else if (signalStrength instanceof CellSignalStrengthCdma) {
                        wifiSignalData.setSignalStrength(((CellSignalStrengthCdma) signalStrength)
                                .getDbm());
                        asuLevel = ((CellSignalStrengthCdma) signalStrength).getAsuLevel();
                    } else if (signalStrength instanceof CellSignalStrengthNr) {
                        wifiSignalData.setSignalStrength(((CellSignalStrengthNr) signalStrength)
                                .getDbm());
                        asuLevel = ((CellSignalStrengthNr) signalStrength).getAsuLevel();
                    } else if (signalStrength instanceof CellSignalStrengthTdscdma) {
                        wifiSignalData.setSignalStrength(((CellSignalStrengthTdscdma)
                                signalStrength).getDbm());
                        asuLevel = ((CellSignalStrengthTdscdma) signalStrength).getAsuLevel();
                    } else {
                        continue;

                    }

                    wifiSignalData.setAsuLevel(asuLevel);
                }
            }
            return wifiSignalData;
        }

        public int toDbm(SignalStrength mSignalStrength) {
            int dBm = 0;

            // For GSM-family signals the branch follows the order noted below. Otherwise it
            // chooses between the CDMA and EVDO dBm values.
            Log.v("jdoe", "" + mSignalStrength);

            if (mSignalStrength.isGsm()) {
                Log.i("ntw", mSignalStrength.toString());
                // Preference order: LTE when the network type is LTE and its level is non-zero,
                // then WCDMA when the network type is UMTS and its level is non-zero, then GSM as
                // the fallback.
                if (lteLevel(mSignalStrength) != 0) {
                    dBm = lteDbm(mSignalStrength);

                } else {
                    if (wcdmaLevel(mSignalStrength) != 0) {
                        dBm = wcdmaDbm(mSignalStrength);

                    } else {
                        dBm = gsmDbm(mSignalStrength);

                    }
                }
            } else {
                // −120 is treated as no reading. If EVDO is −120, CDMA is used; if CDMA is −120
                // and EVDO is not, EVDO is used. With both valid the lower value wins: CDMA −100
                // and EVDO −90 give −100, and CDMA −90 and EVDO −100 also give −100.
                int cdmaDbm = mSignalStrength.getCdmaDbm();
                int evdoDbm = mSignalStrength.getEvdoDbm();
                if (evdoDbm == -120 || (cdmaDbm != -120 && cdmaDbm < evdoDbm)) {
                    dBm = cdmaDbm;

                } else {
                    dBm = evdoDbm;

                }
            }

            return dBm;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength mSignalStrength) {
            super.onSignalStrengthsChanged(mSignalStrength);
            // From API 29 the per-technology list is used, and below it the reflective toDbm.
            // Either way currentDbm is replaced by this reading.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                currentDbm = collectCellSignals(mSignalStrength).getSignalStrength();
            } else {
                currentDbm = toDbm(mSignalStrength);

            }

            // The Asu figure comes from the reflective getter, so it reads 999 when that call
            // fails.
            signalStrengthText.setText(currentDbm + " Dbm  *  "
                    + invokeIntGetter(mSignalStrength, "getAsuLevel") + " Asu");
            // Uses the same counter, series and limits as readServingCell, so the two sources
            // interleave their points on one line and both advance sampleCount.
            DataPoint dataPoint = new DataPoint(++sampleCount, currentDbm);

            if (sampleCount > 5) {
                dataSeries.appendData(dataPoint, true, sampleCount++);
            } else {
                dataSeries.appendData(dataPoint, true, 10);
            }

            if (sampleCount > 5) {
                graphView.getViewport().setMaxX(sampleCount);
                graphView.getViewport().setMinX(0);
                graphView.getViewport().setXAxisBoundsManual(true);
            }
            //Neighbor Cells
            if (!isCollecting) {
                // Neighbour reads ride on signal callbacks and are skipped while isCollecting is
                // set. Any exception from the read shows a short toast.
                try {
                    readNeighbourCells();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "got error while listening to neighbor signals",
                            Toast.LENGTH_SHORT).show();
                }
            }

            // Bars change in 5 dB steps: below −110 shows zero, each band up to −65 moves one
            // image up, and −65 or above shows full. For example, −87 falls in −90 to −85 and
            // shows five; a reading of 0 lands in the top band.
            if (currentDbm < -110)
                signalImage.setImageResource(R.drawable.zero);
            else if (currentDbm >= -110 && currentDbm < -105)
                signalImage.setImageResource(R.drawable.one);
            else if (currentDbm >= -105 && currentDbm < -100)
                signalImage.setImageResource(R.drawable.two);
            else if (currentDbm >= -100 && currentDbm < -95)
                signalImage.setImageResource(R.drawable.three);
            else if (currentDbm >= -95 && currentDbm < -90)
                signalImage.setImageResource(R.drawable.four);
            else if (currentDbm >= -90 && currentDbm < -85)
                signalImage.setImageResource(R.drawable.five);
            else if (currentDbm >= -85 && currentDbm < -80)
                signalImage.setImageResource(R.drawable.six);
            else if (currentDbm >= -80 && currentDbm < -75)
                signalImage.setImageResource(R.drawable.seven);
            else if (currentDbm >= -75 && currentDbm < -70)
                signalImage.setImageResource(R.drawable.eight);
            else if (currentDbm >= -70 && currentDbm < -65)
                signalImage.setImageResource(R.drawable.nine);
            else if (currentDbm >= -65)
                signalImage.setImageResource(R.drawable.signal_full);
        }

    }
}
