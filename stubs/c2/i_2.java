// Stand-in for the ads service's banner view (not the real SDK): once loaded while the device is
// online it shows a plain grey "Ad" placeholder of the requested size.
package c2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class i_2 extends TextView {
    private String adUnitId;
    private g_2 adSize;

    public i_2(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(g_2 adSize) {
        this.adSize = adSize;
    }

    public void b(f_2 request) {
        p_2.load(getContext(), adUnitId, () -> {
            float density = getResources().getDisplayMetrics().density;
            setWidth((int) (adSize.widthDp * density));
            setHeight((int) (adSize.heightDp * density));
            setBackgroundColor(Color.LTGRAY);
            setTextColor(Color.BLACK);
            setText("Ad");
        }, error -> setText(""));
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
