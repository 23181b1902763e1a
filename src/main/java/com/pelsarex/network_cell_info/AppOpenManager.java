/*
 * Registers itself for both per-activity callbacks and process lifecycle events, so it knows the
 * activity in front and when the whole app starts again. The constructor makes the first request
 * at once. appOpenAd holds at most one loaded object and is cleared before that object is used, so
 * each is shown only once. A new request is made from either method of the l_2 callback given to
 * it. currentActivity is the activity last started or resumed, and it is cleared only when that
 * same activity is destroyed.
 */
package com.pelsarex.network_cell_info;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import c2.l_2;
import c2.m_2;

/**
 * Shows a full-screen ad over the activity in front each time the app comes back to the
 * foreground, and loads the next one after each. The app always starts at SplashScreen, and no
 * ad is shown over it, so the first start shows none.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleEventObserver {
    private final Application application;
    private n2.a_2 appOpenAd;
    private Activity currentActivity;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        loadAd();
    }

    private void loadAd() {
        n2.a_2.a(application, application.getString(R.string.app_open_id), new c2.f_2.a_2().c(), new n2.b_2() {
            @Override
            public void a(m_2 loadAdError) {
                // A failed load leaves appOpenAd null, so onStateChanged returns early on the next
                // foreground.
                appOpenAd = null;
            }

            @Override
            public void b(n2.a_2 ad) {
                appOpenAd = ad;
            }
        });
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // ProcessLifecycleOwner sends ON_START only when the app's first activity starts after the
        // app was in the background. Moving between the app's own activities does not reach this
        // point.
        if (event != Lifecycle.Event.ON_START || appOpenAd == null || currentActivity == null
                || currentActivity instanceof SplashScreen) {
            return;
        }
        n2.a_2 ad = appOpenAd;
        // The field is cleared before showing, so a second ON_START during the display cannot use
        // the same object twice. The next object comes from loadAd in either callback below.
        appOpenAd = null;
        ad.b(new l_2() {
            @Override
            public void b() {
                loadAd();
            }

            @Override
            public void c(c2.a_2 adError) {
                loadAd();
            }
        });
        ad.d(currentActivity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
