// Stand-in for the ads service's entry point (not the real SDK): initialising reports back on the
// main looper, and every ad loads only while the device has a connected network.
package c2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class p_2 {
    public static void a(Context context, i2.c_2 listener) {
        post(() -> listener.a(new i2.b_2()));
    }

    private static boolean online(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void load(Context context, String adUnitId, Runnable loaded, Consumer<m_2> failed) {
        post(() -> {
            if (online(context)) {
                loaded.run();
            } else {
                failed.accept(new m_2("No network for " + adUnitId));
            }
        });
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
