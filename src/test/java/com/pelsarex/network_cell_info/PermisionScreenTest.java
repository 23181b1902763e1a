/*
 * Robolectric tests for PermisionScreen. Each case builds the activity through open() and then
 * acts on a view, a permission answer or the back key. It then checks the permission request
 * recorded on the activity's shadow, the checkbox state, the latest toast and which screen was
 * started next. nextStarted() reads started intents off the application's shadow, so a screen
 * counts only if the app started it as an explicit intent. REQUIRED is what the screen must ask
 * for, in this exact order, under request code 100.
 */
package com.pelsarex.network_cell_info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermisionScreenTest {
    /**
     * Order matters: assertArrayEquals compares element by element, so phone state must be
     * requested before fine location.
     */
    static final String[] REQUIRED = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};

    PermisionScreen open() {
        // setup() runs create, start, resume and makes the activity visible, so click handlers are
        // wired and any start-up permission check has run before the test acts.
        return Robolectric.buildActivity(PermisionScreen.class).setup().get();
    }

    /**
     * The next screen started, passing over the system's permission requests.
     */
    static String nextStarted() {
        Intent next;
        // The shadow keeps started intents in a queue and each call removes one. An intent with no
        // component is dropped and the next one is read, and null means the queue is empty.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void grantButtonRowAndCheckboxAskForTheMissingPermissions() {
        // Each view gets a fresh screen, so the last recorded request belongs to that click alone.
        // All three views must lead to the same request.
        for (int id : new int[]{R.id.tx_grant, R.id.lay_checkoverlay, R.id.per_checkoverlay}) {
            PermisionScreen screen = open();
            screen.findViewById(id).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            assertEquals(100, request.requestCode);
            assertArrayEquals(REQUIRED, request.requestedPermissions);
        }
        // Checked once after all three clicks: none of them may open another screen while the
        // permissions are still missing.
        assertNull(nextStarted());
    }

    @Test
    public void grantedAnswerChecksTheBoxAndOpensMain() {
        PermisionScreen screen = open();
        screen.findViewById(R.id.tx_grant).performClick();
        // Both the shadow grant and the results array say granted, so the screen sees the same
        // answer whichever one it reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(REQUIRED);
        screen.onRequestPermissionsResult(100, REQUIRED, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(((CheckBox) screen.findViewById(R.id.per_checkoverlay)).isChecked());
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void deniedAnswerLeavesTheBoxUnchecked() {
        PermisionScreen screen = open();
        // No click comes first. The answer alone, with both permissions denied, must neither check
        // the box nor open MainActivity.
        screen.onRequestPermissionsResult(100, REQUIRED, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(((CheckBox) screen.findViewById(R.id.per_checkoverlay)).isChecked());
        assertNull(nextStarted());
    }

    @Test
    public void heldPermissionsOpenMainAtOnceAndKeepTheBoxChecked() {
        // Granted before open(), so the start-up check already finds every required permission
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(REQUIRED);
        PermisionScreen screen = open();
        assertEquals(MainActivity.class.getName(), nextStarted());
        screen.findViewById(R.id.tx_grant).performClick();
        assertEquals("Permission is already granted", ShadowToast.getTextOfLatestToast());
        CheckBox box = screen.findViewById(R.id.per_checkoverlay);
        // Unchecking by hand must not stick: the next line expects the box to be checked again
        // while the permissions are held.
        box.setChecked(false);
        assertTrue(box.isChecked());
        // Neither start-up nor the grant click may have asked the system for anything.
        assertNull(shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void skipDialogYesOpensMainAndNoStays() {
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            PermisionScreen screen = open();
            screen.findViewById(R.id.tx_skip).performClick();
            // ShadowDialog returns the dialog shown most recently, which here is the one the skip
            // click opened.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(button).performClick();
            // Idles the main looper, so work the button posts there, including any activity start,
            // runs before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            // The positive button must start MainActivity; the negative button must start nothing.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? MainActivity.class.getName() : null, nextStarted());
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void backShowsItsToast() {
        PermisionScreen screen = open();
        screen.onBackPressed();
        assertEquals("Either Grant Permission or Click on Skip...", ShadowToast.getTextOfLatestToast());
        // The back press must be consumed rather than finishing the screen.
        assertFalse(screen.isFinishing());
    }
}
