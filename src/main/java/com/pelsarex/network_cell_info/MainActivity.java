/*
 * Hosts a three-page tabbed screen and connects it to bannerAd, interstitialAd, rewardedAd and a
 * bound Wifi_Signal_checker service. onCreate builds the pager and requests the banner and
 * interstitial. It also opens the network_addpref preferences and starts the first rewarded load.
 * onStart starts and binds the service and onStop unbinds it. Tab changes are passed to the left
 * page and the new page through WifiSignalListener. Leaving goes through onBackPressed: a second
 * press within two seconds calls showAdThenExit, which either hands off to interstitialAd or opens
 * ExitScreen in a cleared task.
 */
package com.pelsarex.network_cell_info;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import c2.l_2;
import c2.m_2;
import c2.s_2;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements b5.a_2, View.OnClickListener{
    /**
     * Made visible only when a rewarded load succeeds. It is hidden when a load fails, and hidden
     * again once rewardClickCallback stores the reward.
     */
    LinearLayout addNotificationContainer;
    Button addButton;
    public SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    n2.a_2 interstitialAd;
    FrameLayout adContainer;
    c2.i_2 bannerAd;
    /**
     * Pager index of the page last passed to onTabSelected. It starts at 0, the Cell page, so the
     * first tab switch sends onTabLeft to page 0.
     */
    int selectedTab = 0;
    TabPagerAdapter pagerAdapter;
    private v2.a_2 rewardedAd;
    Wifi_Signal_checker wifiSignalChecker;
    /**
     * Cached copy of the network_rewarded preference. isNetworkRewarded refreshes it from prefs on
     * each call, and rewardClickCallback sets it right after committing true.
     */
    boolean networkRewarded = false;
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop. wifiSignalChecker is
     * null before the first connection and after a disconnect.
     */
    boolean serviceBound = false;
    b5.b_2 permissionHelper;
    /**
     * Set by a first back press and cleared by a Runnable posted 2000 ms later. A press that
     * arrives while it is still true calls showAdThenExit.
     */
    boolean backPressedOnce=false;


    /**
     * onCreate calls its b() directly to make the first load. While the reward is not stored, b()
     * requests a new rewarded object, and on success registers this same callback on it. e() drops
     * the held object, so onClick does nothing until the next load succeeds.
     */
    l_2 rewardedCallback = new l_2() {
        @Override
        public void b() {
            super.b();
            // isNetworkRewarded rereads prefs here, so a reward committed by rewardClickCallback
            // stops any further loads.
            if (!isNetworkRewarded()) {
                v2.a_2.a(MainActivity.this, getResources().getString(R.string.network_rewarded), new c2.f_2.a_2().c(), new v2.b_2() {
                    @Override
                    public void a(m_2 loadAdError) {
                        // With no object loaded there is nothing to show, so the prompt stays
                        // hidden.
                        addNotificationContainer.setVisibility(View.GONE);
                        Log.e("Triangle", "onAdFailedToLoad");
                    }

                    @Override
                    public void b(v2.a_2 rewardedAd) {
                        MainActivity.this.rewardedAd = rewardedAd;
                        // Registering rewardedCallback on the new object lets that object's b()
                        // reach this same reload path again.
                        MainActivity.this.rewardedAd.b(rewardedCallback);
                        addNotificationContainer.setVisibility(View.VISIBLE);
                    }
                });
            }

        }

        @Override
        public void e() {
            rewardedAd = null;
        }
    };
    /**
     * Passed to rewardedAd.c in onClick. commit writes synchronously, so the flag is already
     * stored when isNetworkRewarded next reads prefs.
     */
    s_2 rewardClickCallback = new s_2() {
        @Override
        public void d(u2.a_2 rewardItem) {
            addNotificationContainer.setVisibility(View.GONE);
            prefsEditor.putBoolean("network_rewarded", true);
            prefsEditor.commit();
            networkRewarded = true;

        }
    };
    /**
     * Keeps the service instance taken from the LocalBinder, so this activity can call it directly
     * while serviceBound is true.
     */
    private ServiceConnection wifiServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            // The service must return its LocalBinder from onBind; any other IBinder makes this
            // cast throw ClassCastException.
            Wifi_Signal_checker.LocalBinder localBinder = (Wifi_Signal_checker.LocalBinder) binder;
            wifiSignalChecker = localBinder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
            wifiSignalChecker = null;
        }
    };

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Making fonts dynamic
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Only direct TextView children of the toolbar get the font; nested views keep their own.
        // Oswald.ttf must exist in assets, or createFromAsset throws.
        Typeface oswald = Typeface.createFromAsset(getAssets(), "Oswald.ttf");
        for (int j = 0; j < toolbar.getChildCount(); j++) {
            View v = toolbar.getChildAt(j);
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(oswald);
            }
        }

        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.container);
        // The adapter is created here, before the tab listener below, because that listener
        // indexes pagerAdapter.
        setupViewPager(viewPager);

        adContainer = findViewById(R.id.adContainer);
        bannerAd = new c2.i_2(this);
        bannerAd.setAdUnitId(getString(R.string.banner_id));
        // The container is cleared first so that bannerAd becomes its only child.
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);
        c2.f_2 adRequest = new c2.f_2.a_2().c();
        c2.g_2 adSize = getBannerAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.b(adRequest);


        c2.f_2 interstitialRequest = new c2.f_2.a_2().c();
        n2.a_2.a(this, getResources().getString(R.string.interes_id), interstitialRequest, interstitialCallback);

        // prefs must be assigned before rewardedCallback.b() runs below, because isNetworkRewarded
        // reads it. If it were null at that point, the call would throw NullPointerException.
        prefs = getSharedPreferences("network_addpref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        addNotificationContainer = findViewById(R.id.add_notification_container);
        addButton = findViewById(R.id.add_btn);

        addNotificationContainer.setOnClickListener(this);
        addButton.setOnClickListener(this);

        addNotificationContainer.setVisibility(View.GONE);
        // The first rewarded load; each dismissal loads the next until the reward is stored.
        rewardedCallback.b();

        permissionHelper = new b5.b_2(this);
        if (!b5.b_2.b(this)) {
            permissionHelper.f(MainActivity.this);
        }


        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The page being left (selectedTab) gets onTabLeft and the new page
                // gets onTabSelected. selectedTab is updated last so the old index is still
                // known here. Every page must implement WifiSignalListener. Only the new page's
                // call has its exceptions swallowed.
                viewPager.setCurrentItem(tab.getPosition());
                ((WifiSignalListener) pagerAdapter.getItem(selectedTab)).onTabLeft(selectedTab);
                try {
                    ((WifiSignalListener) pagerAdapter.getItem(tab.getPosition())).onTabSelected(tab.getPosition());
                } catch (Exception e) {
                }
                selectedTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });


    }

    /**
     * Does anything only while the default preferences do not hold rate_app set to true. Once
     * callback a() or c() stores that flag, later back presses skip the prompt. Callbacks b() and
     * c() both end in showAdThenExit, while a() only stores the flag.
     */
    private void showRatingPrompt() {
        final SharedPreferences rateCheck = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (!rateCheck.getBoolean("rate_app", false)) {
            x4.b_2.j(this);
            x4.b_2.g_2 builder = new x4.b_2.g_2(0, 0);
            builder.j(true);
            builder.k(R.string.rating_statement);
            x4.b_2.h(builder);
            x4.b_2.q(this);
            x4.b_2.l(new x4.b_2.f_2() {
                @Override
                public void a() {
                    SharedPreferences.Editor editor = rateCheck.edit();
                    editor.putBoolean("rate_app", true);
                    editor.commit();
                }

                @Override
                public void b() {
                    showAdThenExit();
                }

                @Override
                public void c() {
                    SharedPreferences.Editor editor = rateCheck.edit();
                    editor.putBoolean("rate_app", true);
                    editor.commit();
                    showAdThenExit();
                }
            });
        }
    }

    /**
     * Converts the pixel width to dp by dividing by density and truncating. Example: a 1080 px
     * wide display at density 2.625 gives 411.43, which is truncated to 411.
     */
    private c2.g_2 getBannerAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get the ad size for this width and return it for the ad view.
        return c2.g_2.a(this, adWidth);
    }

    /**
     * Insertion order fixes tab positions: 0 is Cell, 1 is Wifi, 2 is System Info. selectedTab and
     * tab.getPosition() index into this order.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new NetworkCellFragment(), "Cell");
        pagerAdapter.addFragment(new WifiFragment(), "Wifi");
        pagerAdapter.addFragment(new SystemInfoFragment(), "System Info");
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Reads prefs, so it must not be called before onCreate assigns that field.
     */
    public boolean isNetworkRewarded() {
        networkRewarded = prefs.getBoolean("network_rewarded", false);
        return networkRewarded;
    }

    /**
     * Acts only while the whole process is at least STARTED according to ProcessLifecycleOwner;
     * otherwise it just logs. When interstitialAd is held, it calls d(this), and ExitScreen is
     * opened later from the b() of the listener registered in interstitialCallback. When it is
     * null, ExitScreen starts at once with CLEAR_TASK and NEW_TASK, which replaces this task.
     */
    public void showAdThenExit() {
        if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            if (interstitialAd != null) {
                interstitialAd.d(this);
            } else {
                startActivity(new Intent(this, ExitScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

            }
        } else {
            Log.d("AppInBackground", "App Is In Background Ad Is Not Going To Show");
        }
    }

    public void showPrivacyPolicy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Privacy Policy");

        // Create a WebView
        WebView webView = new WebView(this);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new PolicyWebViewClient());
        webView.loadUrl("https://policy.example/privacy-policy.html");

        builder.setView(webView);
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Show the AlertDialog
        builder.show();
    }


    /**
     * Calls showRatingPrompt on every press, before the double-press check. Example: a press at 0
     * ms sets backPressedOnce, and a second press at 1500 ms calls showAdThenExit. A second press
     * at 2500 ms instead finds the flag cleared and starts a new two-second window.
     */
    @Override
    public void onBackPressed() {
        showRatingPrompt();
        if(backPressedOnce)
        {
            showAdThenExit();
        }
        else {
            backPressedOnce=true;
            Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce=false;
                }
            }, 2000);
        }

    }

    @Override
    public void onClick(View view) {
        // The button and its container share one handler. When rewardedAd is null, either because
        // it is not loaded yet or because e() dropped it, the click does nothing.
        switch (view.getId()) {
            case R.id.add_btn:
            case R.id.add_notification_container:
                if (rewardedAd != null) {
                    rewardedAd.c(MainActivity.this, rewardClickCallback);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.a();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.privacy_pol) {
            showPrivacyPolicy();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (bannerAd != null) {
            bannerAd.c();
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.d();
        }

    }

    /**
     * Required by b5.a_2 and implemented with an empty body.
     */
    @Override
    public void v(List<String> list) {

    }

    /**
     * startService keeps Wifi_Signal_checker running after onStop unbinds it. bindService supplies
     * the direct reference through wifiServiceConnection. Each onStart binds again, which pairs
     * with the unbind in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, Wifi_Signal_checker.class);
        startService(intent);
        bindService(intent, wifiServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart always binds, so the binding is released even when the connection never
        // arrived or was already lost.
        unbindService(wifiServiceConnection);
        serviceBound = false;
    }

    /**
     * Passed to the interstitial load in onCreate. a() clears the field. b() stores the loaded
     * object and registers a listener: its b() opens ExitScreen, and its c() and e() clear the
     * field. Every path that clears interstitialAd makes showAdThenExit fall back to starting
     * ExitScreen directly.
     */
    n2.b_2 interstitialCallback = new n2.b_2() {
        @Override
        public void a(m_2 loadAdError) {
            interstitialAd = null;
        }

        @Override
        public void b(n2.a_2 interstitialAd) {
            MainActivity.this.interstitialAd = interstitialAd;
            MainActivity.this.interstitialAd.b(new l_2() {
                @Override
                public void b() {
                    super.b();
                    MainActivity.this.interstitialAd = null;
                    startActivity(new Intent(MainActivity.this, ExitScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }

                @Override
                public void c(c2.a_2 adError) {
                    super.c(adError);
                    MainActivity.this.interstitialAd = null;
                }

                @Override
                public void e() {
                    super.e();
                    MainActivity.this.interstitialAd = null;
                }
            });
        }
    };
    /**
     * Keeps fragments and titles as parallel lists, and addFragment appends to both, so index i in
     * each list describes the same page. getItem returns the stored instance rather than a new
     * one, which lets MainActivity cast it to WifiSignalListener and call it directly.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

    }

}
