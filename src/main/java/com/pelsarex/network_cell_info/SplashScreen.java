/*
 * A splash activity that plays two animations and checks whether both required permissions are
 * granted, then waits for callbacks that decide when to leave. onCreate sets hasAllPermissions
 * before it calls p_2.a, so the flag is already set when any later callback reads it. The callback
 * passed to p_2.a calls loadInterstitialAd, and the results arrive at adListener. On failure, or
 * when the registered l_2 object reports b or c, the activity starts MainActivity if
 * hasAllPermissions is true and PermisionScreen otherwise. On success the object is kept in
 * interstitialAd and passed to d, either at once while the process is at least STARTED or later
 * from onResume.
 */
package com.pelsarex.network_cell_info;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import c2.l_2;
import c2.m_2;
import c2.p_2;

import java.util.ArrayList;
import java.util.List;

public  class SplashScreen extends AppCompatActivity{

    /**
     * Set only by adListener.b and cleared by the failure path and by every l_2 callback, so
     * onResume calls d only while an object is still held.
     */
    private n2.a_2 interstitialAd;

    Animation firstAnimation,secondAnimation;

    ImageView splashImage1, splashImage2;

    boolean firstAnimationDone = false;
    boolean secondAnimationDone = false;

    /**
     * Defaults to false and is final once onCreate returns; it alone chooses between MainActivity
     * and PermisionScreen in every navigation branch.
     */
    public boolean hasAllPermissions=false;
    /**
     * Both entries must be granted for hasAllPermissions to become true; checkPermissions only
     * reads their state and never asks the user for them.
     */
    String[] requiredPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * super is not called, so back cannot close the splash; the user only sees the toast while the
     * callbacks decide the next screen.
     */
    @Override
    public void onBackPressed() {

        Toast.makeText(this,"Loading App.Please Wait..." , Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashsentry);


        // Check whether the required permissions are granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Runtime permission grants exist from Android M (API 23) on; below that, install-time
            // grants count, so the flag is set true without a check.
            checkPermissions();
        } else {
            hasAllPermissions = true;
        }


        // The flag above must be set before this call, because every navigation branch reached
        // from here reads it.
        p_2.a(this, new i2.c_2() {
            @Override
            public void a(i2.b_2 initializationStatus) {

                loadInterstitialAd();
            }
        });


        firstAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_x);
        secondAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_y);

        Animation.AnimationListener animationListener1 = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Set when the matching animation ends.
                firstAnimationDone = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        Animation.AnimationListener animationListener2 = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                secondAnimationDone = true;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };



        firstAnimation.setAnimationListener(animationListener1);
        secondAnimation.setAnimationListener(animationListener2);


        splashImage1 = findViewById(R.id.splash_im1);
        splashImage2 = findViewById(R.id.splash_im2);

        // Each image is given its animation and started right away, so both play at the same time.
        splashImage1.setAnimation(firstAnimation);
        splashImage2.setAnimation(secondAnimation);

        splashImage1.startAnimation(firstAnimation);
        splashImage2.startAnimation(secondAnimation);

    }

    /**
     * Builds a request through c2.f_2.a_2 and passes it with the string resource and adListener;
     * the outcome comes back as adListener.a or adListener.b.
     */
    private void loadInterstitialAd() {

        // Create a new ad request
        c2.f_2 adRequest = new c2.f_2.a_2().c();

        // Load the interstitial ad using the ad unit ID from the resources

        n2.a_2.a(this, getResources().getString(R.string.interes_id), adRequest, adListener);

    }

    // Set up a listener to handle the loaded ad
    n2.b_2 adListener = new n2.b_2() {

        // Failure path: no object is kept, so onResume will not call d, and the next screen starts
        // at once.
        @Override
        public void a(m_2 loadError) {
            interstitialAd = null;

            if (hasAllPermissions) {
                startActivity(new Intent(SplashScreen.this, MainActivity.class));
            } else {
                startActivity(new Intent(SplashScreen.this, PermisionScreen.class));
            }

        }

        @Override
        public void b(n2.a_2 ad) {
            // Ad loaded successfully

            interstitialAd = ad;

            // The l_2 callback is registered before d is called, so the b or c route to the next
            // screen is in place before anything can report back.
            interstitialAd.b(new l_2() {
                @Override
                public void b() {
                    super.b();


                    // Called when the ad is dismissed
                    interstitialAd = null;

                    // Same choice as the failure path, so the outcome is the same whichever
                    // callback ends the splash.
                    if (hasAllPermissions) {
                        startActivity(new Intent(SplashScreen.this, MainActivity.class));
                    } else {
                        startActivity(new Intent(SplashScreen.this, PermisionScreen.class));
                    }


                }

                // c() clears the field and starts the next screen as a load error does; e() only
                // clears the field.
                @Override
                public void c(c2.a_2 adError) {
                    super.c(adError);
                    interstitialAd = null;

                    if (hasAllPermissions) {
                        startActivity(new Intent(SplashScreen.this, MainActivity.class));
                    } else {
                        startActivity(new Intent(SplashScreen.this, PermisionScreen.class));
                    }
                }

                // No screen is started here; leaving the splash still depends on b or c.
                @Override
                public void e() {
                    super.e();

                    interstitialAd = null;
                }
            });

            // Check if the app is in the foreground
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) && interstitialAd != null) {
                // When the process is below STARTED, the object stays in interstitialAd and
                // onResume passes it to d later.
                interstitialAd.d(SplashScreen.this);
            }

        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // An ad that loaded while the app was in the background is shown on return.
        if (interstitialAd != null) {
            interstitialAd.d(SplashScreen.this);
        }
    }

    /**
     * Only calls super; no animation or callback is cancelled here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Collects each permission that is not granted; only whether the list is empty matters. For
     * example, phone state granted and fine location denied gives a list of size 1, so the flag is
     * false and the user later goes to PermisionScreen.
     */
    private void checkPermissions() {
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if (!permissionsToRequest.isEmpty()) {
            // Some permissions are missing
            hasAllPermissions = false;


        } else {
            // All permissions are granted
            hasAllPermissions = true;


        }
    }


}
