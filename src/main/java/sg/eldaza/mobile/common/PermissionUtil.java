/*
 * Checks and requests the external storage read and write runtime permissions, and sends the user
 * to the app's settings screen on request. Below API 23 isPermissionGrantedForStorage returns true
 * and the request methods return at once, since those permissions are granted at install. Requests
 * go through ActivityCompat with a request code, and checkPermissionGrantedForStorage reads the
 * arrays delivered back to the Activity's result callback. When permission has been refused,
 * showPermissionSettingYesNO asks the user and goToAppSetting opens the system details page for
 * this package.
 */
package sg.eldaza.mobile.common;

import android.Manifest;
import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * Default request code used by the one-argument requestStoragePermission; the Activity's
     * result callback must compare against this value.
     */
    public static final int MY_PERMISSIONS_REQUEST_STORAGE = 512;

    /**
     * True only when both write and read are granted; either one missing is enough for false.
     */
    public static boolean isPermissionGrantedForStorage(Context context) {
        List<String> permissionsNeeded = new ArrayList<String>();

        if (android.os.Build.VERSION.SDK_INT < 23) {
            return true;
        }

        if (context.checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(permission.WRITE_EXTERNAL_STORAGE);
        }
        if (context.checkSelfPermission(permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(permission.READ_EXTERNAL_STORAGE);
        }

        if (permissionsNeeded.size() > 0) {
            return false;
        } else return true;
    }

    /**
     * Requests only the permissions not yet granted, and nothing when both are granted. The
     * context is cast to Activity, so any other Context throws ClassCastException.
     */
    public static void requestStoragePermission(Context context) {
        if (android.os.Build.VERSION.SDK_INT < 23) {
            return;
        }

        List<String> permissionsNeeded = new ArrayList<String>();

        if (context.checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(permission.WRITE_EXTERNAL_STORAGE);
        }
        if (context.checkSelfPermission(permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionsNeeded.size() > 0) {
            String[] permissions = new String[permissionsNeeded.size()];
            permissions = permissionsNeeded.toArray(permissions);
            ActivityCompat.requestPermissions((Activity) context, permissions, MY_PERMISSIONS_REQUEST_STORAGE);
        }
    }

    /**
     * This overload checks and requests only WRITE_EXTERNAL_STORAGE, under the caller's request
     * code.
     */
    public static void requestStoragePermission(Context context, int requestCode) {
        if (android.os.Build.VERSION.SDK_INT < 23) {
            return;
        }

        List<String> permissionsNeeded = new ArrayList<String>();

        if (context.checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionsNeeded.size() > 0) {
            String[] permissions = new String[permissionsNeeded.size()];
            permissions = permissionsNeeded.toArray(permissions);
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
    }

    /**
     * Returns true only when both write and read appear in the result with PERMISSION_GRANTED; a
     * result holding only the write permission, as the two-argument request produces, gives false
     * even when that permission was granted.
     */
    public static boolean checkPermissionGrantedForStorage(String permissions[], int[] grantResults) {
        boolean wrPermission = false;
        boolean rdPermission = false;

        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            // The index check guards against a grantResults array shorter than permissions, and
            // names are compared ignoring case.
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission) && i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                wrPermission = true;
            }
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permission) && i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                rdPermission = true;
            }
        }
        return wrPermission && rdPermission;
    }

    public static void showPermissionSettingYesNO(final Context appContext, String message, final int requestCode) {

                // Yes opens the app's settings page under requestCode; No only dismisses the
                // dialog.
                UIUtil.getAlertDialogBuilder(appContext)
                        .setTitle("Agent Connect")
                        .setMessage(message)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                goToAppSetting(appContext, requestCode);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();

    }

    public static void goToAppSetting(Context appContext, int requestCode) {
        // Opens the system details page for this package through a package URI.
        // startActivityForResult requires the context to be an Activity, which receives
        // requestCode in onActivityResult when the user returns.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", appContext.getPackageName(), null);
        intent.setData(uri);
        ((Activity) appContext).startActivityForResult(intent, requestCode);
    }
}
