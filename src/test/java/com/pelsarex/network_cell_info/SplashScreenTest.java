/*
 * Robolectric tests for the app's start: the application class and its process-lifecycle
 * observers, where the splash leads with or without permissions and a network, and its back key.
 * Screen chains are driven by StartApp.launch. Whether the interstitial ran is judged only by log
 * lines under the Ads tag, which ShadowLog captures.
 */
package com.pelsarex.network_cell_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    static boolean logged(String tag, String message) {
        // ShadowLog keeps every log call made during the test, and a match needs the exact message
        // text under that tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void appStartObservesTheProcessLifecycle() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NetworkApp);
        // ApplicationObserver and AppOpenManager.
        assertEquals(2, ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount());
        StartApp.launch(SplashScreen.class);
        // After the chain has started a screen, the process lifecycle must be at least STARTED and
        // the foreground line must have been logged.
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        assertTrue(logged("AppInForeground", "App Is In Foreground"));
    }

    @Test
    public void splashShowsTheInterstitialThenOpensMainWhenAllPermissionsAreHeld() throws Exception {
        // Held permissions and a connected network come first, so the chain passes the splash's ad
        // and skips the permission screen.
        StartApp.setUpDevice();
        assertNotNull(StartApp.launch(MainActivity.class));
        assertTrue(logged("Ads", "shown interstitial-unit over SplashScreen"));
    }

    @Test
    public void splashOpensThePermissionScreenWhenTheAdFailsAndPermissionsAreMissing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so no Ads line may appear. With no
        // permissions granted, the chain must end at PermisionScreen.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNotNull(StartApp.launch(PermisionScreen.class));
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
    }

    @Test
    public void anAdLoadedInTheBackgroundIsShownOnReturnThenMainOpens() throws Exception {
        StartApp.setUpDevice();
        // Created but not started: an ad may load while the splash is in the background, but the
        // empty Ads log shows it was not displayed.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
        // Bringing the splash to the front is what must show the loaded ad and then start
        // MainActivity.
        splash.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Ads", "shown interstitial-unit over SplashScreen"));
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashOnlyShowsAToast() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        splash.onBackPressed();
        assertEquals("Loading App.Please Wait...", ShadowToast.getTextOfLatestToast());
        // The back press only shows the toast; the splash keeps running.
        assertFalse(splash.isFinishing());
    }
}
