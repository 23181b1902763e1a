/*
 * Robolectric tests that open MainActivity through StartApp and check its toolbar and tabs, menu,
 * Wi-Fi service binding, back-press exit flow, rating prompt, rewarded offer and ad display.
 * Results are read from Robolectric shadows (the latest dialog, toast or started activity) and
 * from log lines checked through SplashScreenTest.logged. openOffline clears the active network
 * before launch so the exit flow runs with no interstitial. The main looper is idled by hand, both
 * to run posted work and to move past the two-second back-press window.
 */
package com.pelsarex.network_cell_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    ActivityController<MainActivity> open() throws Exception {
        StartApp.setUpDevice();
        return StartApp.launch(MainActivity.class);
    }

    /**
     * Without a network no ad loads.
     */
    ActivityController<MainActivity> openOffline() throws Exception {
        StartApp.setUpDevice();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        return StartApp.launch(MainActivity.class);
    }

    /**
     * 2100 ms on the paused main looper is just past the two seconds in which a second Back exits,
     * so the next Back counts as a first press again.
     */
    static void waitOutTheBackWindow() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads rate_app from the default preferences, which is false when the key was never written.
     */
    boolean rateApp() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("rate_app", false);
    }

    @Test
    public void mainScreenHasTheToolbarTabsBannerAndMenu() throws Exception {
        MainActivity main = open().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.getChildAt(0);
        // The toolbar's first child is its title TextView, and the shadow typeface reports the
        // font family it was created from.
        assertEquals("Oswald.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Cell", tabs.getTabAt(0).getText());
        assertEquals("Wifi", tabs.getTabAt(1).getText());
        assertEquals("System Info", tabs.getTabAt(2).getText());
        assertTrue(((android.view.ViewGroup) main.findViewById(R.id.adContainer)).getChildAt(0) instanceof c2.i_2);
    }

    @Test
    public void permissionHelperAsksForMissingPermissions() {
        // The activity is built without StartApp.setUpDevice, so no permissions are granted and
        // the helper's dialog is showing. Clicking its positive button requests them with code 1.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void selectingATabTellsThePageLeftAndThePageEntered() throws Exception {
        MainActivity main = open().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        NetworkCellFragment cell = (NetworkCellFragment) main.pagerAdapter.getItem(0);
        assertNotNull(cell.phoneListener);
        tabs.getTabAt(1).select();
        // The Cell page, left with onTabLeft(0), drops its listener.
        assertNull(cell.phoneListener);
        assertEquals(1, main.selectedTab);
        tabs.getTabAt(0).select();
        // Entered again with onTabSelected(0), it fills its labels and listens again.
        assertNotNull(cell.phoneListener);
    }

    @Test
    public void privacyPolicyMenuShowsThePolicyInAWebViewUntilClosed() throws Exception {
        MainActivity main = open().get();
        shadowOf(main).clickMenuItem(R.id.privacy_pol);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Privacy Policy", shadowOf(dialog).getTitle());
        WebView web = (WebView) shadowOf(dialog).getView();
        assertEquals("https://policy.example/privacy-policy.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient() instanceof PolicyWebViewClient);
        // The negative button closes the dialog. idle runs the work posted to the main looper
        // before isShowing is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wifiServiceIsStartedBoundPollsAndIsUnboundOnStop() throws Exception {
        List<Intent> received = new ArrayList<>();
        // The receiver is registered before launch so that no broadcast the service sends after
        // binding is missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.me.wifi.change"));
        ActivityController<MainActivity> controller = open();
        MainActivity main = controller.get();
        assertEquals(Wifi_Signal_checker.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(main.serviceBound);
        assertSame(((TestNetworkApp) app).wifiService, main.wifiSignalChecker);
        // The service polls on its own schedule, so the test waits real time in 100 ms steps, up
        // to three seconds, and idles the looper so broadcasts are delivered. If none arrives,
        // received.get fails with an index error.
        for (int i = 0; i < 30 && received.isEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
        Intent last = received.get(received.size() - 1);
        assertEquals(-60, last.getIntExtra("wifi_speed", 0));
        assertEquals(72, last.getIntExtra("wifi_link", 0));
        // Stopping the activity must unbind it: serviceBound turns false and Robolectric records
        // one unbound connection.
        controller.pause().stop();
        assertFalse(main.serviceBound);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void backTwiceShowsThePromptThenTheInterstitialThenExits() throws Exception {
        MainActivity main = open().get();
        // The first Back shows the toast and, because rate_app is not yet stored, the rating
        // dialog as well.
        main.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.rating_statement), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A second Back inside the two-second window logs the interstitial over MainActivity and
        // then starts ExitScreen with FLAG_ACTIVITY_CLEAR_TASK. ExitScreen then finishes itself in
        // onCreate.
        main.onBackPressed();
        idle();
        assertTrue(SplashScreenTest.logged("Ads", "shown interstitial-unit over MainActivity"));
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitScreen.class.getName(), exit.getComponent().getClassName());
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(Robolectric.buildActivity(ExitScreen.class, exit).setup().get().isFinishing());
    }

    @Test
    public void withoutAnInterstitialASecondBackWithinTwoSecondsExitsAtOnce() throws Exception {
        MainActivity main = openOffline().get();
        main.onBackPressed();
        // Waiting past the window makes the next Back a first press again, so nothing starts. Only
        // the third Back, inside the window, exits, and with no network no interstitial is logged.
        waitOutTheBackWindow();
        main.onBackPressed();
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        assertEquals(ExitScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        idle();
        assertFalse(SplashScreenTest.logged("Ads", "shown interstitial-unit over MainActivity"));
    }

    @Test
    public void ratingPromptAnswersStoreRateAppAsTheCodeSays() throws Exception {
        MainActivity main = openOffline().get();
        // Later: nothing stored, on to the exit.
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(rateApp());
        assertEquals(ExitScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // No, Thanks: stored, and on to the exit.
        waitOutTheBackWindow();
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(rateApp());
        assertEquals(ExitScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Rate Now: stored, no exit; once stored, Back shows no prompt.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // The rate_app value stored by No, Thanks would suppress the prompt, so both the default
        // preferences and the rating_prompt file are wiped before the Rate Now case.
        app.getSharedPreferences("rating_prompt", 0).edit().clear().commit();
        waitOutTheBackWindow();
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(rateApp());
        assertNull(shadowOf(main).getNextStartedActivity());
        // reset clears the record of the latest dialog, so the null check below proves that this
        // Back opened none.
        ShadowAlertDialog.reset();
        waitOutTheBackWindow();
        main.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rewardedOfferShowsEarnsTheRewardAndLoadsNoMore() throws Exception {
        MainActivity main = open().get();
        View container = main.findViewById(R.id.add_notification_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        main.findViewById(R.id.add_btn).performClick();
        idle();
        assertEquals(View.GONE, container.getVisibility());
        assertTrue(main.getSharedPreferences("network_addpref", 0).getBoolean("network_rewarded", false));
        // Further idling, and a click on the container itself, must not bring the offer back once
        // network_rewarded is stored.
        idle();
        assertEquals(View.GONE, container.getVisibility());
        main.findViewById(R.id.add_notification_container).performClick();
        idle();
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void appOpenAdShowsWhenTheAppComesBackToTheForeground() throws Exception {
        ActivityController<MainActivity> controller = open();
        // No app-open display over SplashScreen is logged at launch, because AppOpenManager
        // returns early while the splash screen is in front.
        assertFalse(SplashScreenTest.logged("Ads", "shown app-open-unit over SplashScreen"));
        // Stopping the only activity sends the process to the background, and
        // ProcessLifecycleOwner delays its ON_STOP, hence the one-second idle. The restart then
        // sends ON_START, which must log exactly one display over MainActivity.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.restart().start().resume();
        idle();
        assertEquals(1, ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.equals("shown app-open-unit over MainActivity")).count());
    }
}
