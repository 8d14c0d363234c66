/*
 * Checks and requests runtime permissions for an activity that is also its
 * PermissionResultCallback. check_permission answers true at once when everything is granted;
 * otherwise it asks the system and the activity hands the answer to onRequestPermissionsResult,
 * which tells the callback: granted, denied (after a dialog with the screen's explanation, so the
 * screen may ask again), partly granted, or refused for good.
 */
package org.renvavel.docscanner.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {

    Activity current_activity;
    PermissionResultCallback permissionResultCallback;
    ArrayList<String> permission_list = new ArrayList<>();
    String dialog_content = "";
    int req_code;

    public PermissionUtils(Context context) {
        this.current_activity = (Activity) context;
        this.permissionResultCallback = (PermissionResultCallback) context;
    }

    /**
     * True when every permission is already granted (the callback hears PermissionGranted);
     * otherwise the missing ones are requested under request_code and false is returned.
     * dialog_content explains to the user why they are needed if they refuse.
     */
    public boolean check_permission(ArrayList<String> permissions, String dialog_content, int request_code) {
        this.permission_list = permissions;
        this.dialog_content = dialog_content;
        this.req_code = request_code;

        ArrayList<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(current_activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        if (needed.isEmpty()) {
            permissionResultCallback.PermissionGranted(request_code);
            return true;
        }
        ActivityCompat.requestPermissions(current_activity, needed.toArray(new String[0]), request_code);
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != req_code) {
            return;
        }
        if (grantResults.length == 0) {
            return;
        }
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> askAgain = new ArrayList<>();
        boolean refused = false;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                refused = true;
                if (ActivityCompat.shouldShowRequestPermissionRationale(current_activity, permissions[i])) {
                    askAgain.add(permissions[i]);
                }
            }
        }
        if (!refused) {
            permissionResultCallback.PermissionGranted(req_code);
        } else if (!askAgain.isEmpty()) {
            new AlertDialog.Builder(current_activity)
                    .setMessage(dialog_content)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> permissionResultCallback.PermissionDenied(req_code))
                    .show();
        } else if (!granted.isEmpty()) {
            permissionResultCallback.PartialPermissionGranted(req_code, granted);
        } else {
            permissionResultCallback.NeverAskAgain(req_code);
        }
    }
}
