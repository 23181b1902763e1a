/*
 * Robolectric tests for the Cell tab (NetworkCellFragment) and for ActivityCell, driven by a
 * shadow TelephonyManager whose values each test sets before or after launch. Signal changes are
 * pushed with phone.setSignalStrength and cell lists with setAllCellInfo. The tests then check the
 * strength label, the signal image, the graph series and the "neighbours" preferences. Helper
 * methods build LTE strengths and cell infos with fixed TAC 7, MCC 310 and MNC 260. The label
 * methods are tested on a bare fragment that has no activity.
 */
package com.pelsarex.network_cell_info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NetworkCellFragmentTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the application's telephony service, whose set values are what the fragment
     * reads.
     */
    final ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    ActivityController<MainActivity> controller;
    MainActivity main;
    NetworkCellFragment cell;

    void open() throws Exception {
        StartApp.setUpDevice();
        controller = StartApp.launch(MainActivity.class);
        main = controller.get();
        cell = (NetworkCellFragment) main.pagerAdapter.getItem(0);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static SignalStrength signal(CellSignalStrength... strengths) {
        return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.asList(strengths)).build();
    }

    static CellSignalStrength lte(int rsrp) {
        return CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build();
    }

    /**
     * status marks the cell either as a neighbour (CONNECTION_NONE) or as the serving cell
     * (CONNECTION_PRIMARY_SERVING), and the tests below expect each kind to be reported in a
     * different place.
     */
    static CellInfo lteCell(int ci, int rsrp, int status) {
        return CellInfoLteBuilder.newBuilder().setCellConnectionStatus(status)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(ci).setTac(7).setMcc("310").setMnc("260").build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build()).build();
    }

    /**
     * Returns the drawable resource the signal ImageView was set from, read through its shadow.
     */
    int signalImage() {
        return shadowOf(((ImageView) main.findViewById(R.id.signal_showing)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cellTabShowsTheSimAndNetworkAndOpensTheCellDetails() throws Exception {
        open();
        assertEquals("Example Mobile", text(R.id.c_netoperator_Value));
        assertEquals("Example SIM", text(R.id.c_simOperator_Value));
        assertEquals("LTE - 4G", text(R.id.c_netType_Value));
        assertEquals("Connected", text(R.id.c_DataState_Value));
        // The MCC and MNC labels keep a trailing space after the number.
        assertEquals("310 ", text(R.id.c_mcc_Value));
        assertEquals("260 ", text(R.id.c_mnc_Value));
        assertEquals("us", text(R.id.c_countryCode_Value));
        assertEquals("No", text(R.id.c_Roaming_Value));
        assertEquals("GSM", text(R.id.c_PhoneType_Value));
        String ip = IpAddressUtil.getIpAddress(true);
        // The IP label follows IpAddressUtil: the first non-loopback IPv4 address of the host
        // running the test, or "not Connected" when there is none.
        assertEquals(ip.isEmpty() ? "not Connected" : ip, text(R.id.c_IP_Value));
        main.findViewById(R.id.cell_complete).performClick();
        assertEquals(ActivityCell.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAReadySimTheTabSaysSo() throws Exception {
        // The SIM state is set before the activity is built, and permissions are granted directly
        // so that no permission request stands in the way.
        phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("No Network!", text(R.id.c_netoperator_Value));
        assertEquals("Insert a valid SIM", text(R.id.c_simOperator_Value));
    }

    @Test
    public void tabAsksForItsPermissionsAndHandlesTheAnswer() throws Exception {
        phone.setNetworkOperatorName("Example Mobile");
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        // Each pass builds a new activity. The first is answered with a denial, which shows the
        // toast and leaves the operator label empty. The second is answered with a grant after the
        // shadow grants the permissions, which fills the label with the operator name set above.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            assertArrayEquals(asked, request.requestedPermissions);
            // Only the low 16 bits are compared, because a request made from a fragment carries
            // extra bits in the upper half of its code.
            assertEquals(11, request.requestCode & 0xffff);
            if (answer == PackageManager.PERMISSION_GRANTED) {
                shadowOf(app).grantPermissions(asked);
            }
            main.onRequestPermissionsResult(request.requestCode, asked, new int[]{answer, answer});
            if (answer == PackageManager.PERMISSION_DENIED) {
                assertEquals("Cannot function as permissions are not granted", ShadowToast.getTextOfLatestToast());
                assertEquals("", text(R.id.c_netoperator_Value));
            }
        }
        assertEquals("Example Mobile", text(R.id.c_netoperator_Value));
    }

    @Test
    public void signalListenerUpdatesTheLabelImageGraphAndNeighbours() throws Exception {
        open();
        CellInfo gsm = CellInfoGsmBuilder.newBuilder()
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(1001).setLac(5).setMcc("310").setMnc("260").build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-85).build()).build();
        // A GSM cell and a non-serving LTE cell are given, and both count as neighbours in list
        // order.
        phone.setAllCellInfo(Arrays.asList(gsm, lteCell(2002, -100, CellInfo.CONNECTION_NONE)));
        // The series' highest x before the change is the number of points so far, and one signal
        // change must add exactly one point.
        int points = (int) cell.dataSeries.getHighestValueX();
        phone.setSignalStrength(signal(lte(-95)));
        // -95 dBm falls in the band drawn with the "four" image.
        assertTrue(text(R.id.c_netStrength_Value).startsWith("-95 Dbm  *  "));
        assertEquals(R.drawable.four, signalImage());
        assertEquals(points + 1, (int) cell.dataSeries.getHighestValueX());
        // Each neighbour becomes one line with its id and dBm. The stored entries are numbered
        // from 1 with x = 2, and the LTE cell's TAC is saved under lac_2.
        assertEquals("Cell Id : 1001- S.Strength : -85 Dbm \n Cell Id : 2002- S.Strength : -100 Dbm \n", text(R.id.c_Cell_Value));
        SharedPreferences neighbours = app.getSharedPreferences("neighbours", 0);
        assertEquals(2, neighbours.getInt("x", 0));
        assertEquals("GSM", neighbours.getString("netw_1", ""));
        assertEquals(5, neighbours.getInt("lac_1", 0));
        assertEquals("LTE", neighbours.getString("netw_2", ""));
        assertEquals(7, neighbours.getInt("lac_2", 0));
        assertEquals(-100, neighbours.getInt("signal_2", 0));
    }

    @Test
    public void servingCellIsReadOnTheHandlersNextTickAndNotAfterTheTabIsGone() throws Exception {
        open();
        phone.setAllCellInfo(Arrays.asList(lteCell(3003, -100, CellInfo.CONNECTION_PRIMARY_SERVING)));
        // The serving cell is read from a handler post, so it appears only after the main looper
        // runs. -100 dBm shows as 40 Asu, which is -100 + 140.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("-100 Dbm  *  40 Asu", text(R.id.c_netStrength_Value));
        assertEquals(-100, cell.currentDbm);
        // After the activity is destroyed, a changed serving cell must not be read, so currentDbm
        // keeps -100 even though the looper runs two more seconds.
        controller.pause().stop().destroy();
        phone.setAllCellInfo(Arrays.asList(lteCell(3003, -80, CellInfo.CONNECTION_PRIMARY_SERVING)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(-100, cell.currentDbm);
    }

    @Test
    public void networkPhoneAndDataLabels() {
        NetworkCellFragment fragment = new NetworkCellFragment();
        // Several codes share a group label, such as HSPAP as HSPA and EVDO_B as EVDO. Unknown
        // codes give "" for the phone and data names but "Unknown" for the network type.
        assertEquals("EDGE - 2G", fragment.networkTypeLabel(TelephonyManager.NETWORK_TYPE_GPRS));
        assertEquals("HSPA - 3G", fragment.networkTypeLabel(TelephonyManager.NETWORK_TYPE_HSPAP));
        assertEquals("EVDO - 3G", fragment.networkTypeLabel(TelephonyManager.NETWORK_TYPE_EVDO_B));
        assertEquals("3G", fragment.networkTypeLabel(TelephonyManager.NETWORK_TYPE_EHRPD));
        assertEquals("UMTS - 3G", fragment.networkTypeLabel(TelephonyManager.NETWORK_TYPE_UMTS));
        assertEquals("CDMA - 2G", fragment.networkTypeLabel(TelephonyManager.NETWORK_TYPE_1xRTT));
        assertEquals("Unknown", fragment.networkTypeLabel(TelephonyManager.NETWORK_TYPE_NR));
        assertEquals("CDMA", fragment.phoneTypeName(TelephonyManager.PHONE_TYPE_CDMA));
        assertEquals("SIP", fragment.phoneTypeName(TelephonyManager.PHONE_TYPE_SIP));
        assertEquals("None", fragment.phoneTypeName(TelephonyManager.PHONE_TYPE_NONE));
        assertEquals("", fragment.phoneTypeName(42));
        assertEquals("Not Connected", fragment.dataStateName(TelephonyManager.DATA_DISCONNECTED));
        assertEquals("Suspended", fragment.dataStateName(TelephonyManager.DATA_SUSPENDED));
        assertEquals("", fragment.dataStateName(42));
        assertEquals("In Out", fragment.dataActivityName(TelephonyManager.DATA_ACTIVITY_INOUT));
        assertEquals("Dormant", fragment.dataActivityName(TelephonyManager.DATA_ACTIVITY_DORMANT));
        assertEquals("", fragment.dataActivityName(42));
    }

    @Test
    public void toDbmChoosesBetweenCdmaAndEvdoAndMapsGsmAsu() throws Exception {
        open();
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_GSM);
        // The inner-class listener is built directly so that toDbm can be called without a real
        // signal event; the network type is set to GSM first.
        NetworkCellFragment.SignalStrengthListener listener = cell.new SignalStrengthListener();
        // The arguments are CDMA dBm, CDMA Ec/Io, EVDO dBm, EVDO Ec/Io and EVDO SNR. The expected
        // results take the CDMA value in the first case and the EVDO value in the other two.
        assertEquals(-90, listener.toDbm(signal(new CellSignalStrengthCdma(-90, -10, -80, -10, 8))));
        assertEquals(-95, listener.toDbm(signal(new CellSignalStrengthCdma(-120, -10, -95, -10, 8))));
        assertEquals(-80, listener.toDbm(signal(new CellSignalStrengthCdma(-70, -10, -80, -10, 8))));
        // ASU 20 gives 20 * 2 - 113.
        assertEquals(-73, listener.toDbm(signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())));
    }

    @Test
    public void operatorStringSplitsIntoMccAndMnc() throws Exception {
        open();
        // The first three digits of the operator string are the MCC and the rest are the MNC, so
        // "23415" gives 234 and 15. With an empty SIM operator name, the SIM label falls back to
        // the MNC text.
        phone.setNetworkOperator("23415");
        phone.setSimOperatorName("");
        cell.updateNetworkInfo();
        assertEquals("234 ", text(R.id.c_mcc_Value));
        assertEquals("15 ", text(R.id.c_mnc_Value));
        assertEquals("15 (MNC - Mobile Network Code)", text(R.id.c_simOperator_Value));
    }

    @Test
    public void signalImageFollowsFiveDbBands() throws Exception {
        open();
        // Each pair is a dBm value and the image expected for it. -112 is still zero, -110 is
        // already one, -98 is three, -66 is nine and -65 is full, which are the edges of
        // neighbouring bands.
        int[][] bands = {{-112, R.drawable.zero}, {-110, R.drawable.one}, {-98, R.drawable.three},
                {-66, R.drawable.nine}, {-65, R.drawable.signal_full}};
        for (int[] band : bands) {
            phone.setSignalStrength(signal(lte(band[0])));
            assertEquals(band[1], signalImage());
        }
    }

    @Test
    public void onlyAbsentLockedAndUnknownSimsAreNotReady() throws Exception {
        open();
        // PIN-required and PUK-required count as not ready, while SIM_STATE_NOT_READY counts as
        // ready. isSimReady is therefore not a plain comparison with READY.
        int[] notReady = {TelephonyManager.SIM_STATE_ABSENT, TelephonyManager.SIM_STATE_NETWORK_LOCKED,
                TelephonyManager.SIM_STATE_PIN_REQUIRED, TelephonyManager.SIM_STATE_PUK_REQUIRED, TelephonyManager.SIM_STATE_UNKNOWN};
        for (int state : notReady) {
            phone.setSimState(state);
            assertFalse(cell.isSimReady());
        }
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(cell.isSimReady());
        phone.setSimState(TelephonyManager.SIM_STATE_NOT_READY);
        assertTrue(cell.isSimReady());
    }

    @Test
    public void activityCellListsTheStoredNeighbours() {
        // Writes the keys that ActivityCell reads, with cdma_3 set to true so that the third entry
        // shows latitude and longitude instead of LAC, MCC and MNC.
        SharedPreferences.Editor stored = app.getSharedPreferences("neighbours", 0).edit();
        stored.putInt("x", 3);
        stored.putString("netw_1", "GSM").putInt("id_1", 1001).putInt("signal_1", -85).putInt("lac_1", 5).putInt("mcc_1", 310).putInt("mnc_1", 260);
        stored.putString("netw_2", "LTE").putInt("id_2", 2002).putInt("signal_2", -100).putInt("lac_2", 7).putInt("mcc_2", 310).putInt("mnc_2", 260);
        stored.putString("netw_3", "CDMA").putBoolean("cdma_3", true).putInt("id_3", 4).putInt("signal_3", -90).putInt("lat_3", 100).putInt("lon_3", 200);
        stored.commit();
        String list = ((TextView) Robolectric.buildActivity(ActivityCell.class).setup().get().findViewById(R.id.cell_list)).getText().toString();
        // The expected text ends without the trailing blank lines, which trim removes.
        assertEquals("Cell 1: GSM\nCell Id: 1001\nSignal: -85 dBm\nLAC: 5\nMCC: 310\nMNC: 260\n\n"
                + "Cell 2: LTE\nCell Id: 2002\nSignal: -100 dBm\nLAC: 7\nMCC: 310\nMNC: 260\n\n"
                + "Cell 3: CDMA\nCell Id: 4\nSignal: -90 dBm\nLatitude: 100\nLongitude: 200", list);
    }

    @Test
    public void activityCellWithoutNeighboursSaysSo() {
        // With no "neighbours" keys written, x reads 0 and the fallback text is shown.
        String list = ((TextView) Robolectric.buildActivity(ActivityCell.class).setup().get().findViewById(R.id.cell_list)).getText().toString();
        assertEquals("No neighbour cells found", list);
    }
}
