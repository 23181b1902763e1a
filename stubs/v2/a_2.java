// Stand-in for the ads service's rewarded ad (not the real SDK): a load succeeds on the main
// looper while the device is online and fails with a load error otherwise; showing reports
// shown, then the reward, then dismissed.
package v2;

import android.app.Activity;
import android.content.Context;

import c2.l_2;
import c2.p_2;
import c2.s_2;

public class a_2 {
    private l_2 callback;

    public static void a(Context context, String adUnitId, c2.f_2 request, b_2 loadCallback) {
        p_2.load(context, adUnitId, () -> loadCallback.b(new a_2()), loadCallback::a);
    }

    public void b(l_2 callback) {
        this.callback = callback;
    }

    public void c(Activity activity, s_2 rewardListener) {
        p_2.post(() -> {
            if (callback != null) {
                callback.e();
            }
            rewardListener.d(new u2.a_2());
            if (callback != null) {
                callback.b();
            }
        });
    }
}
