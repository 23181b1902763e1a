// Stand-in for the ads service's banner view (not the real SDK): once loaded while the device is
// online it shows a plain grey "Ad" placeholder of the requested size.
package c2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class i_2 extends TextView {
    private g_2 adSize;

    public i_2(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
        setContentDescription(adUnitId);
    }

    public void setAdSize(g_2 adSize) {
        this.adSize = adSize;
    }

    public void b(f_2 request) {
        p_2.post(() -> {
            if (adSize != null && p_2.online(getContext())) {
                setHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
                setBackgroundColor(Color.LTGRAY);
                setTextColor(Color.BLACK);
                setText("Ad");
            }
        });
    }

    public void a() {
        setText("");
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void c() {
    }

    public void d() {
    }
}
