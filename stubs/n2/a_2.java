// Stand-in for the ads service's interstitial ad (not the real SDK): a load succeeds on the main
// looper while the device is online and fails with a load error otherwise; showing reports
// shown, then dismissed, and logs each show (tag "Ads") in place of the full-screen ad.
package n2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import c2.l_2;
import c2.p_2;

public class a_2 {
    private final String adUnitId;
    private l_2 callback;

    a_2(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void a(Context context, String adUnitId, c2.f_2 request, b_2 loadCallback) {
        p_2.load(context, adUnitId, () -> loadCallback.b(new a_2(adUnitId)), loadCallback::a);
    }

    public void b(l_2 callback) {
        this.callback = callback;
    }

    public void d(Activity activity) {
        p_2.post(() -> {
            Log.i("Ads", "shown " + adUnitId + " over " + activity.getClass().getSimpleName());
            if (callback != null) {
                callback.e();
                callback.b();
            }
        });
    }
}
