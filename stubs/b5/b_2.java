// Stand-in for the permission helper library (not the real library): it checks the runtime
// permissions this app uses, hands the missing ones to its callback and shows a plain dialog
// whose Allow button asks the system for them.
package b5;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final a_2 callback;

    public b_2(a_2 callback) {
        this.callback = callback;
    }

    private static List<String> missing(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public static boolean b(Context context) {
        return missing(context).isEmpty();
    }

    public void f(Activity activity) {
        List<String> missing = missing(activity);
        if (!missing.isEmpty()) {
            new AlertDialog.Builder(activity).setMessage("Allow access to the phone state and the location?")
                    .setPositiveButton("Allow", (dialog, which) ->
                            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1))
                    .setNegativeButton("Not Now", null).show();
            callback.v(missing);
        }
    }
}
