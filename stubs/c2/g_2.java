// Stand-in for the ads service's banner size (not the real SDK): the given width, 50 dp high.
package c2;

import android.content.Context;

public class g_2 {
    final int widthDp;
    final int heightDp = 50;

    g_2(int widthDp) {
        this.widthDp = widthDp;
    }

    public static g_2 a(Context context, int widthDp) {
        return new g_2(widthDp);
    }
}
