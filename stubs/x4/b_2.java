// Stand-in for the rating-prompt library (not the real library): it counts launches, and shows a
// plain dialog with the configured message and one button per answer once the configured days
// and launches have passed, until an answer of a() or c() ends it for good.
package x4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class b_2 {
    private static final String PREFS = "rating_prompt";
    private static g_2 config = new g_2(7, 10);
    private static f_2 callback;

    public static class g_2 {
        final int days;
        final int launches;
        boolean cancelable;
        int messageRes;

        public g_2(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }

        public void j(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public void k(int messageRes) {
            this.messageRes = messageRes;
        }
    }

    public interface f_2 {
        void a();

        void b();

        void c();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void j(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putLong("first", prefs.getLong("first", System.currentTimeMillis()))
                .putInt("launches", prefs.getInt("launches", 0) + 1).apply();
    }

    public static void h(g_2 newConfig) {
        config = newConfig;
    }

    public static void l(f_2 newCallback) {
        callback = newCallback;
    }

    public static void q(Activity activity) {
        final SharedPreferences prefs = prefs(activity);
        long days = (System.currentTimeMillis() - prefs.getLong("first", System.currentTimeMillis())) / 86400000L;
        if (prefs.getBoolean("done", false) || days < config.days || prefs.getInt("launches", 0) < config.launches) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(config.cancelable)
                .setPositiveButton("Rate Now", (dialog, which) -> {
                    prefs.edit().putBoolean("done", true).apply();
                    if (callback != null) callback.a();
                })
                .setNeutralButton("Later", (dialog, which) -> {
                    if (callback != null) callback.b();
                })
                .setNegativeButton("No, Thanks", (dialog, which) -> {
                    prefs.edit().putBoolean("done", true).apply();
                    if (callback != null) callback.c();
                });
        if (config.messageRes != 0) {
            builder.setMessage(config.messageRes);
        }
        builder.show();
    }
}
