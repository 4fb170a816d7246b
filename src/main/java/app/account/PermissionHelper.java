/*
 * Tracks runtime permission state. initRequiredPermissions fixes the list of permissions to check,
 * once. checkAllGranted tests each one against a context and records the denied ones in a shared
 * static list, and getDeniedPermissions hands that list back as an array. initRequiredPermissions
 * must run before checkAllGranted, because iterating a still-null array throws
 * NullPointerException. showPermissionDialog shows a non-cancelable two-button alert.
 */
package app.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.core.content.PermissionChecker;

import app.tfa.DebugFlags;

import com.ettrade.ssplus.android.ffgwm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Centralized runtime permission utilities.
 */
public abstract class PermissionHelper {

    /**
     * Refilled by each checkAllGranted call. Because it is shared static state, a later call
     * overwrites the result of an earlier one.
     */
    public static List deniedPermissions = new ArrayList();
    // Request codes
    public static int requestCodeLocation = 102;
    public static int requestCodeStorage = 103;
    public static int requestCodeSettings = 11104;
    public static int requestCodeAppSettings = 11105;
    // Permission names
    public static String locationPermission = "android.permission.ACCESS_FINE_LOCATION";
    public static String storagePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static String cameraPermission = "android.permission.CAMERA";
    public static String audioPermission = "android.permission.RECORD_AUDIO";
    public static String calendarPermissionGroup = "android.permission-group.CALENDAR";
    public static String notificationPermission = "android.permission.POST_NOTIFICATIONS";
    // Permissions checked by checkAllGranted
    private static String[] requiredPermissions;

    /**
     * Check if all required permissions are granted, collecting the denied ones.
     */
    public static boolean checkAllGranted(Context context) {
        // Cleared first so that denials from a previous check don't survive. With an empty
        // required list, the loop is skipped and the method returns true.
        deniedPermissions.clear();
        for (String permission : requiredPermissions) {
            if (!isPermissionGranted(context, permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions.isEmpty();
    }

    /**
     * Initializes the required permissions once.
     */
    public static void initRequiredPermissions() {
        // This guard turns every later call into a no-op, so changing
        // DebugFlags.requireStartupPermissions after the first call has no effect.
        if (requiredPermissions != null) {
            return;
        }
        // With the flag off, the array is empty, so checkAllGranted returns true without checking
        // anything.
        if (DebugFlags.requireStartupPermissions) {
            requiredPermissions = new String[]{locationPermission, storagePermission};
        } else {
            requiredPermissions = new String[]{};
        }
    }

    public static String[] getDeniedPermissions() {
        List denied = deniedPermissions;
        // Passing a String[] to toArray yields a String[] even though the list is raw, so the cast
        // holds.
        return (String[]) denied.toArray(new String[denied.size()]);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        boolean granted = true;
        // Both branches treat only 0 (PERMISSION_GRANTED) as granted. Below target SDK 23, the
        // compat PermissionChecker is used; from 23 on, Context.checkSelfPermission is called
        // directly.
        if (targetSdkVersion < 23) {
            if (PermissionChecker.checkSelfPermission(context, permission) != 0) {
                granted = false;
            }

            return granted;
        } else {
            if (context.checkSelfPermission(permission) != 0) {
                granted = false;
            }

            return granted;
        }
    }

    public static void showPermissionDialog(
            Context context,
            String message,
            DialogInterface.OnClickListener yes,
            DialogInterface.OnClickListener no
    ) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                context,
                android.R.style.Theme_Material_Light_Dialog_Alert);
        dialog.setTitle(context.getString(R.string.permission_title));
        // Because it is not cancelable, back presses and outside touches are ignored, and the user
        // has to press one of the two buttons, which run yes or no.
        dialog.setCancelable(false).setPositiveButton(R.string.confirm, yes)
                .setNegativeButton(R.string.cancel, no);
        AlertDialog alertDialog = dialog.create();
        // The message is applied to the created dialog instead of the builder, before show() is
        // called.
        alertDialog.setMessage(message);
        alertDialog.show();
    }
}
