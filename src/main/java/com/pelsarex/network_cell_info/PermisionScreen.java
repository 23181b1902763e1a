/*
 * Gate screen that checks phone-state and fine-location permissions before opening MainActivity.
 * permissionsGranted is the shared flag that every handler reads. onCreate sets it and forwards at
 * once when it is true. Otherwise the grant button, the overlay row and the checkbox each request
 * only the permissions still missing. onRequestPermissionsResult rechecks everything, syncs the
 * checkbox and forwards when all are granted, while the skip dialog forwards without any grant.
 */
package com.pelsarex.network_cell_info;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermisionScreen extends AppCompatActivity {
    /**
     * hasAllPermissions returns true only when both entries are granted. An entry added here is
     * included in every check and every request.
     */
    String[] requiredPermissions  = new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_FINE_LOCATION};
    boolean permissionsGranted=false;
    CheckBox overlayCheckBox;
    TextView overlayText;
    /**
     * Requests only the entries not yet granted, under request code 100. When nothing is missing,
     * no request is made and no result callback follows.
     */
    private void requestMissingPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 100);
        }
    }
    /**
     * Reacts only to request code 100. Grants are rechecked through hasAllPermissions rather than
     * read from grantResults, so a partial grant leaves permissionsGranted false. An empty
     * grantResults skips the recheck but still syncs the checkbox and calls proceedIfGranted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length > 0) {
                if (hasAllPermissions()) {
                    permissionsGranted = true;
                }
            }
            updateOverlayCheckBox();
            proceedIfGranted();
        }
    }

    // Helper method to check if all required permissions have been granted
    public boolean hasAllPermissions() {
        // Also writes permissionsGranted, so each call refreshes the shared flag as a side effect.
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (missingPermissions.isEmpty()) {
            permissionsGranted = true;
            return true;
        }
        permissionsGranted = false;
        return false;
    }
    /**
     * Starts MainActivity without calling finish, so this screen stays on the back stack beneath
     * it.
     */
    public void proceedIfGranted(){
        if(permissionsGranted)
        {
            startActivity(new Intent(this,MainActivity.class));
        }
    }
    public void showSkipDialog(){
        new AlertDialog.Builder(PermisionScreen.this).setTitle("Permissions").setMessage("Some of the features will not work. Are you sure you want to skip granting Permissions?").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(PermisionScreen.this,MainActivity.class));
                dialogInterface.dismiss();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // "No" declines the skip, so the user stays on this screen.
                dialogInterface.dismiss();
            }
        }).show();
    }
    /**
     * Mirrors permissionsGranted onto the checkbox. It runs once onCreate has found the views, and
     * again after each result for request code 100.
     */
    public void updateOverlayCheckBox(){
        if(!permissionsGranted)
        {
            overlayCheckBox.setChecked(false);
        }
        else
        {
            overlayCheckBox.setChecked(true);
        }
    }


    /**
     * super is not called, so back never leaves this screen; the user must grant or choose Skip.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this,"Either Grant Permission or Click on Skip...",Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissionlayout);

        // Before API level 23 (M), permissions are granted at install time, so the check is
        // skipped and the flag is set to true.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !hasAllPermissions()) {
            permissionsGranted=false;
        }
        else
        {
            permissionsGranted=true;
        }
        // Runs before the views are looked up, so even when it launches MainActivity, the rest of
        // onCreate still sets up this layout.
        proceedIfGranted();

        LinearLayout checkOverlay = findViewById(R.id.lay_checkoverlay);
        AppCompatButton skip = findViewById(R.id.tx_skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               showSkipDialog();
            }
        });
        AppCompatButton grant = findViewById(R.id.tx_grant);
        grant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!permissionsGranted) {
                    requestMissingPermissions();
                } else {
                    Toast.makeText(PermisionScreen.this,"Permission is already granted",Toast.LENGTH_SHORT).show();
                }
            }
        });
        overlayCheckBox = findViewById(R.id.per_checkoverlay);
        overlayText = findViewById(R.id.tx_overlay);

        updateOverlayCheckBox();


        checkOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!permissionsGranted) {
                    requestMissingPermissions();
                } else {
                    Toast.makeText(PermisionScreen.this,"Permission is already granted",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Fires both on user taps and on changes made through setChecked. When permissions are
        // already granted, it forces the box back to checked. That change causes no new request,
        // because the flag is true.
        overlayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!permissionsGranted) {
                    requestMissingPermissions();
                } else {
                    overlayCheckBox.setChecked(true);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
